/*
 * Shows a music list in one of two modes: a shelf of hand-built rows with up to three covers each,
 * or a ListView fed by an adapter. setLayout stores the list in listMusic, which both the shelf
 * rows and the adapter read, and picks the mode from mTypeShelf. initValue sets the flag to true
 * and setTypeShelf flips it, so the screen changes mode only when setLayout runs again. Tapping a
 * row or a cover opens MusicPreviewActivity for a result, with the tapped item under the extra
 * "musiclib".
 */
package com.talsaria.iotalk.egg.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.MusicPreviewActivity;
import com.talsaria.iotalk.egg.datamodels.MusicLibraryData;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.widgets.ASButton;

import java.io.Serializable;
import java.util.ArrayList;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class MusicLibraryView extends ASCoreView {

	private ListView lvMusic;
	private Button btShelf;
	private ASButton btCancel;
	/**
	 * True selects the shelf, false the ListView; setLayout is the only method that reads it.
	 */
	private boolean mTypeShelf;
	/**
	 * setLayout stores the caller's list itself here. The adapter and the shelf rows index into
	 * it, so it must be set before either is used.
	 */
	private ArrayList<MusicLibraryData> listMusic;
	private LinearLayout llRoot;
	private MusicAdapter adapter;
	private ScrollView scroll;
	private RelativeLayout loadingDialog;
	private ProgressBar pgBar;

	public MusicLibraryView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		// The layout is set before any lookup because findViewById on the activity only finds
		// views in the content already set.
		act.setContentView(R.layout.musiclibrary);
		btShelf = (Button) act.findViewById(R.id.bt_shelf);
		btCancel = (ASButton) act.findViewById(R.id.bt_cancel);
		lvMusic = (ListView) act.findViewById(R.id.lv_musiclibrary);
		llRoot = (LinearLayout) act.findViewById(R.id.ll_root);
		scroll = (ScrollView) act.findViewById(R.id.scroll);
		pgBar = (ProgressBar) act.findViewById(R.id.pg_bar);
	}

	@Override
	protected void initValue() {
		// Starting in shelf mode means the first setLayout call builds shelf rows.
		mTypeShelf = true;
		// Clicks from both buttons go to the controller, which must tell them apart itself.
		btShelf.setOnClickListener(controller);
		btCancel.setOnClickListener(controller);
	}

	@Override
	public void cleanUp() {

	}
	
	/**
	 * Returns pgBar, found under pg_bar; the caller decides when to show or hide it.
	 */
	public ProgressBar getLodingDialog(){
		return pgBar;
	}

	/**
	 * Only inverts the flag, so true becomes false. Nothing is redrawn until setLayout is called
	 * again.
	 */
	public void setTypeShelf() {
		mTypeShelf = mTypeShelf ? false : true;
	}

	/**
	 * Stores the list and shows it in the current mode. With a null list, nothing is stored and no
	 * view is touched.
	 */
	public void setLayout(ArrayList<MusicLibraryData> listData) {
		if (listData != null) {
			listMusic = listData;
			// Shelf mode hides the ListView, shows the ScrollView and llRoot, and rebuilds every
			// row from the new list.
			if (mTypeShelf) {
				btShelf.setBackgroundResource(R.drawable.toggle_music_layout_list);
				lvMusic.setVisibility(View.GONE);
				llRoot.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.VISIBLE);
				setShelf();
			} else {
				btShelf.setBackgroundResource(R.drawable.toggle_music_shelf);
				lvMusic.setVisibility(View.VISIBLE);
				llRoot.setVisibility(View.GONE);
				scroll.setVisibility(View.GONE);
				// A new adapter is made on each call. It reads listMusic when rows are bound, so
				// it shows the list just stored.
				adapter = new MusicAdapter(act);
				lvMusic.setAdapter(adapter);
			}
		}
	}

	/**
	 * Inflates one row for each group of three items, so the row count is size / 3 rounded up.
	 * With 7 items the loop runs at positions 0, 3 and 6 and makes 3 rows, the last holding one
	 * song. An empty list leaves llRoot empty.
	 */
	private void setShelf() {
		int size = listMusic.size();
		// Old rows are removed first so that a second setLayout call does not stack new rows under
		// the old ones.
		llRoot.removeAllViews();
		// each shelf row shows up to three songs
		for (int position = 0; position < size; position += 3) {
			// Inflating with a null parent drops the layout parameters set on the row's root in
			// XML, so addView gives the row the container's defaults.
			View row = act.getLayoutInflater().inflate(R.layout.musiclibrary_shelf, null);
			WrapperMusic wrapper = new WrapperMusic(row);
			wrapper.init(position);
			llRoot.addView(row);
		}
	}

	/**
	 * Count and items come straight from listMusic, and each item's id is its position.
	 */
	class MusicAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private MusicViewHolder holder = null;

		public MusicAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listMusic.size();
		}

		@Override
		public Object getItem(int position) {
			return listMusic.get(position);
		}

		@Override
		public long getItemId(int itemId) {
			return itemId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its children are looked up only once; the holder is kept
			// as the row's tag. A recycled row gets its holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.musiclibrary_row, null);
				holder = new MusicViewHolder();
				holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover_music);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_songname);
				holder.tvArtist = (TextView) convertView.findViewById(R.id.tv_artist);
				holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
				holder.rlRoot = (RelativeLayout) convertView.findViewById(R.id.rl_root_musicrow);
				convertView.setTag(holder);
			} else {
				holder = (MusicViewHolder) convertView.getTag();
			}

			// Even positions get player_bg and odd ones get black: 0 and 2 are patterned, 1 and 3
			// are black. Both branches set a background because a recycled row still has the one
			// from its last position.
			if (position % 2 == 0) {
				holder.rlRoot.setBackgroundResource(R.drawable.player_bg);
			} else {
				holder.rlRoot.setBackgroundColor(Color.parseColor("#000000"));
			}

			// A new listener is set on each bind so the captured position belongs to the row now
			// shown, not the one the recycled view held before.
			holder.rlRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentMusicPreview = new Intent(act, MusicPreviewActivity.class);
					intentMusicPreview.putExtra("musiclib", (Serializable) listMusic.get(position));
					// Opened for a result with REQUEST_MUSIC_PREVIEW; whatever handles the result
					// must match that code.
					act.startActivityForResult(intentMusicPreview, ConstantsUtil.REQUEST_MUSIC_PREVIEW);
				}
			});

			holder.tvName.setText(listMusic.get(position).getSongName());
			holder.tvArtist.setText(listMusic.get(position).getArtistName());
			// Drops the first three characters of the duration, so "00:03:45" shows as "03:45".
			// The string must have at least three characters.
			holder.tvDuration.setText(listMusic.get(position).getDuration().substring(3, listMusic.get(position).getDuration().length()));
			ImageHelper.loadImage(act, listMusic.get(position).getThmCover(), R.drawable.default_album, holder.ivCover);

			return convertView;
		}
	}

	static class MusicViewHolder {
		public ImageView ivCover;
		public TextView tvName;
		public TextView tvArtist;
		public TextView tvDuration;
		public RelativeLayout rlRoot;
	}

	/**
	 * Binds one shelf row of three slots. Each child view is found on the row the first time its
	 * getter runs and is kept in its field after that.
	 */
	class WrapperMusic {
		private View row = null;
		private ImageView cover1 = null;
		private TextView songName1 = null;
		private TextView artistName1 = null;
		private ImageView cover2 = null;
		private TextView songName2 = null;
		private TextView artistName2 = null;
		private ImageView cover3 = null;
		private TextView songName3 = null;
		private TextView artistName3 = null;

		public WrapperMusic(View row) {
			this.row = row;
		}

		/**
		 * The count of items left from position picks how many slots are filled: more than two
		 * fills all three, two fills two, otherwise one. With 7 items, position 3 leaves 4 and
		 * fills three slots, while position 6 leaves 1 and fills only the first. Slots left
		 * unfilled keep what the inflated layout gives them.
		 */
		public void init(final int position) {
			int size = listMusic.size();
			if ((size - position) > 2) {
				getCover1().setVisibility(View.VISIBLE);
				getCover2().setVisibility(View.VISIBLE);
				getCover3().setVisibility(View.VISIBLE);
				ImageHelper.loadImage(act, listMusic.get(position).getThmCover(), R.drawable.default_album, getCover1());
				ImageHelper.loadImage(act, listMusic.get(position + 1).getThmCover(), R.drawable.default_album, getCover2());
				ImageHelper.loadImage(act, listMusic.get(position + 2).getThmCover(), R.drawable.default_album, getCover3());
				// Texts longer than 20 characters are cut to their first 20 plus "..", so a
				// 25-character name shows as 22 characters. The same rule applies to every song
				// and artist name below.
				if (listMusic.get(position).getSongName().length() > 20) {
					getSongName1().setText(listMusic.get(position).getSongName().substring(0, 20) + "..");
				} else {
					getSongName1().setText(listMusic.get(position).getSongName());
				}
				if (listMusic.get(position + 1).getSongName().length() > 20) {
					getSongName2().setText(listMusic.get(position + 1).getSongName().substring(0, 20) + "..");
				} else {
					getSongName2().setText(listMusic.get(position + 1).getSongName());
				}
				if (listMusic.get(position + 2).getSongName().length() > 20) {
					getSongName3().setText(listMusic.get(position + 2).getSongName().substring(0, 20) + "..");
				} else {
					getSongName3().setText(listMusic.get(position + 2).getSongName());
				}
				if (listMusic.get(position).getArtistName().length() > 20) {
					getArtsitName1().setText(listMusic.get(position).getArtistName().substring(0, 20) + "..");
				} else {
					getArtsitName1().setText(listMusic.get(position).getArtistName());
				}

				if (listMusic.get(position + 1).getArtistName().length() > 20) {
					getArtsitName2().setText(listMusic.get(position + 1).getArtistName().substring(0, 20) + "..");
				} else {
					getArtsitName2().setText(listMusic.get(position + 1).getArtistName());
				}

				if (listMusic.get(position + 2).getArtistName().length() > 20) {
					getArtsitName3().setText(listMusic.get(position + 2).getArtistName().substring(0, 20) + "..");
				} else {
					getArtsitName3().setText(listMusic.get(position + 2).getArtistName());
				}

			} else if ((size - position) > 1) {
				getCover1().setVisibility(View.VISIBLE);
				getCover2().setVisibility(View.VISIBLE);
				ImageHelper.loadImage(act, listMusic.get(position).getThmCover(), R.drawable.default_album, getCover1());
				ImageHelper.loadImage(act, listMusic.get(position + 1).getThmCover(), R.drawable.default_album, getCover2());

				if (listMusic.get(position).getSongName().length() > 20) {
					getSongName1().setText(listMusic.get(position).getSongName().substring(0, 20) + "..");
				} else {
					getSongName1().setText(listMusic.get(position).getSongName());
				}
				if (listMusic.get(position + 1).getSongName().length() > 20) {
					getSongName2().setText(listMusic.get(position + 1).getSongName().substring(0, 20) + "..");
				} else {
					getSongName2().setText(listMusic.get(position + 1).getSongName());
				}
				if (listMusic.get(position).getArtistName().length() > 20) {
					getArtsitName1().setText(listMusic.get(position).getArtistName().substring(0, 20) + "..");
				} else {
					getArtsitName1().setText(listMusic.get(position).getArtistName());
				}

				if (listMusic.get(position + 1).getArtistName().length() > 20) {
					getArtsitName2().setText(listMusic.get(position + 1).getArtistName().substring(0, 20) + "..");
				} else {
					getArtsitName2().setText(listMusic.get(position + 1).getArtistName());
				}

			} else {
				getCover1().setVisibility(View.VISIBLE);
				ImageHelper.loadImage(act, listMusic.get(position).getThmCover(), R.drawable.default_album, getCover1());
				if (listMusic.get(position).getSongName().length() > 20) {
					getSongName1().setText(listMusic.get(position).getSongName().substring(0, 20) + "..");
				} else {
					getSongName1().setText(listMusic.get(position).getSongName());
				}
				if (listMusic.get(position).getArtistName().length() > 20) {
					getArtsitName1().setText(listMusic.get(position).getArtistName().substring(0, 20) + "..");
				} else {
					getArtsitName1().setText(listMusic.get(position).getArtistName());
				}

			}
			// All three covers get a listener, whichever branch ran. Each one opens the item at
			// position plus its slot offset.
			getCover1().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentMusicPreview = new Intent(act, MusicPreviewActivity.class);
					intentMusicPreview.putExtra("musiclib", (Serializable) listMusic.get(position));
					act.startActivityForResult(intentMusicPreview, ConstantsUtil.REQUEST_MUSIC_PREVIEW);
				}
			});
			getCover2().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentMusicPreview = new Intent(act, MusicPreviewActivity.class);
					intentMusicPreview.putExtra("musiclib", (Serializable) listMusic.get(position + 1));
					act.startActivityForResult(intentMusicPreview, ConstantsUtil.REQUEST_MUSIC_PREVIEW);
				}
			});
			getCover3().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentMusicPreview = new Intent(act, MusicPreviewActivity.class);
					intentMusicPreview.putExtra("musiclib", (Serializable) listMusic.get(position + 2));
					act.startActivityForResult(intentMusicPreview, ConstantsUtil.REQUEST_MUSIC_PREVIEW);
				}
			});
		}

		/**
		 * The view is found on this row once and then cached, so later calls skip the lookup.
		 */
		private ImageView getCover1() {
			if (cover1 == null) {
				cover1 = (ImageView) row.findViewById(R.id.iv_cover1);
			}
			return cover1;
		}

		private ImageView getCover2() {
			if (cover2 == null) {
				cover2 = (ImageView) row.findViewById(R.id.iv_cover2);
			}
			return cover2;
		}

		private ImageView getCover3() {
			if (cover3 == null) {
				cover3 = (ImageView) row.findViewById(R.id.iv_cover3);
			}
			return cover3;
		}

		private TextView getSongName1() {
			if (songName1 == null) {
				songName1 = (TextView) row.findViewById(R.id.tv_songname1);
			}
			return songName1;
		}

		private TextView getSongName2() {
			if (songName2 == null) {
				songName2 = (TextView) row.findViewById(R.id.tv_songname2);
			}
			return songName2;
		}

		private TextView getSongName3() {
			if (songName3 == null) {
				songName3 = (TextView) row.findViewById(R.id.tv_songname3);
			}
			return songName3;
		}

		private TextView getArtsitName1() {
			if (artistName1 == null) {
				artistName1 = (TextView) row.findViewById(R.id.tv_artist1);
			}
			return artistName1;
		}

		private TextView getArtsitName2() {
			if (artistName2 == null) {
				artistName2 = (TextView) row.findViewById(R.id.tv_artist2);
			}
			return artistName2;
		}

		private TextView getArtsitName3() {
			if (artistName3 == null) {
				artistName3 = (TextView) row.findViewById(R.id.tv_artist3);
			}
			return artistName3;
		}

	}

}
