/*
 * Shows a pull-to-refresh list of games fetched from MoreGamesHttpService and lets the user open a
 * game's detail page or download its APK. initLayout builds the list and starts the first load.
 * refreshMoreGames, getDetail and download each set their own response handler on the one shared
 * gameService and then send a request. parsingData flattens each loaded reply into gamesData,
 * which GamesAdaptre reads for every row. setNewLayout wires each row's buttons to getDetail and
 * to a confirmation dialog that calls download.
 */
package com.talsaria.iotalk.egg.views;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.GameDetailActivity;
import com.talsaria.iotalk.egg.controllers.GamesController;
import com.talsaria.iotalk.egg.datamodels.GameItemData;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.httpservices.MoreGamesHttpService;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.parsers.ChatParser;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesView extends ASCoreFragmentView implements PullToRefreshBase.OnRefreshListener<ListView> {
	private GamesController gamesController;
	private PullToRefreshListView listMoreGames;
	private ArrayList<GameItemData> gamesData;
	private GamesAdaptre gamesAdapter;
	private MoreGamesHttpService gameService;
	/**
	 * Id returned by DownloadManager.enqueue for the latest download queued here, and -1 until the
	 * first one. Because it is static, every instance shares it.
	 */
	public static long enqueue = -1;
	private DownloadManager manager;

	public GamesView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		// The controller given to the constructor must be a GamesController, or this cast throws
		// ClassCastException.
		gamesController = (GamesController) controller;
		fragAct.setContentView(R.layout.more_games);
		listMoreGames = (PullToRefreshListView) fragAct.findViewById(R.id.lv_more_game);
		listMoreGames.setOnRefreshListener(this);
		// Only pulls from the top of the list start a refresh, and this is the mode onRefresh
		// checks for.
		listMoreGames.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gameService = new MoreGamesHttpService();
		gamesAdapter = new GamesAdaptre();
		listMoreGames.setAdapter(gamesAdapter);
		// Both callbacks in refreshMoreGames dismiss this dialog, so it closes whether the request
		// fails or succeeds.
		fragAct.showProgressDialog("", "Loading..", false);
		refreshMoreGames();

	}

	@Override
	protected void initValue() {

	}

	@Override
	public void cleanUp() {

	}

	public void refreshMoreGames() {
		// getDetail and download put their own handlers on the same gameService, so the list
		// handler is set again on every refresh, before the request below is sent.
		gameService.setServiceResponseHandler(new OnHttpResponse() {

			@Override
			public void onFail(Throwable throwable, String content) {
				SendLog.getInstance(fragAct).sendError("markPm", "throwable : " + throwable + " , content : " + content);
				listMoreGames.onRefreshComplete();
				fragAct.dismissProgressDialog();
			}

			@Override
			public void onComplete(String data) {
				// Parsing runs before notifyDataSetChanged so that the list redraws from the new
				// gamesData.
				parsingData(data);
				listMoreGames.onRefreshComplete();
				fragAct.dismissProgressDialog();
				gamesAdapter.notifyDataSetChanged();
			}

		});
		gameService.getMoreGames();
	}

	BroadcastReceiver receiver;

	/**
	 * Flattens the reply into one list of games. The top-level "data" array holds groups, each
	 * with a "List" object whose "Item" array holds games, and every game is tagged with its
	 * group's "Type". For example, groups of 3 and 2 items give 5 entries in that order.
	 */
	private void parsingData(String data) {
		ArrayList<GameItemData> newData = new ArrayList<GameItemData>();
		try {
			JSONObject jObj = new JSONObject(data);
			// data
			JSONArray jasonArrayData = new JSONArray(jObj.getString("data"));
			for (int i = 0; i < jasonArrayData.length(); i++) {
				JSONObject jObjData = jasonArrayData.getJSONObject(i);
				String type = ChatParser.getString(jObjData, "Type");
				// list
				String strList = ChatParser.getString(jObjData, "List");
				// A bad group is skipped on its own: its exception is printed and the loop moves
				// on, so one malformed group out of three still leaves the other two on screen.
				try {
					JSONObject jObjList = new JSONObject(strList);
					JSONArray jArrayItem = new JSONArray(ChatParser.getString(jObjList, "Item"));
					for (int j = 0; j < jArrayItem.length(); j++) {
						GameItemData game = new GameItemData();
						JSONObject jObjItem = jArrayItem.getJSONObject(j);
						game.setAppId(ChatParser.getString(jObjItem, "app_id"));
						game.setAppName(ChatParser.getString(jObjItem, "app_name"));
						game.setCategoryId(ChatParser.getString(jObjItem, "category_id"));
						game.setCategoryName(ChatParser.getString(jObjItem, "category_name"));
						game.setIconPart(ChatParser.getString(jObjItem, "icon_part"));
						game.setHeart(ChatParser.getString(jObjItem, "heart"));
						game.setStar(ChatParser.getString(jObjItem, "Star"));
						game.setFree(ChatParser.getString(jObjItem, "Free"));
						game.setType(type);
						newData.add(game);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// gamesData is replaced only after the whole array has been walked. If the outer parse
			// fails, the previous list stays and a toast reports the failure.
			gamesData = newData;
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(fragAct, "Loading failed.", Toast.LENGTH_LONG).show();
		}

	}

	public void setAlwaysScroll() {
		listMoreGames.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	public void setNormalScroll() {
		listMoreGames.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
	}

	public void gotoIndexListview(int position) {
		listMoreGames.setSelection(position);
	}

	public void onCompleteRefreshListView() {
		listMoreGames.onRefreshComplete();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// initLayout fixes the mode to PULL_FROM_START, so this check matches every pull the list
		// allows.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			fragAct.showProgressDialog("", "Loading..", false);
			refreshMoreGames();
		}
	}

	/**
	 * Treats the argument as a package name. It returns true when PackageManager finds it and
	 * false when NameNotFoundException is thrown.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = fragAct.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public class GamesAdaptre extends BaseAdapter {

		@Override
		public int getCount() {
			// gamesData is null until the first successful parse, so until then the list shows no
			// rows instead of failing.
			return (gamesData != null) ? gamesData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (gamesData != null) ? gamesData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a row is first inflated.
			if (view == null) {
				view = ((LayoutInflater) fragAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.game_list_item, null);
				holder = new ViewHolder();
				holder.tvGameName = (TextView) view.findViewById(R.id.tv_game_name);
				holder.tvPublisher = (TextView) view.findViewById(R.id.tv_publisher);
				holder.imageViewIconGame = (ImageView) view.findViewById(R.id.imageView_icon_game);
				holder.btDetail = (ASButton) view.findViewById(R.id.bt_detail_game);
				holder.btDownload = (ASButton) view.findViewById(R.id.bt_download_game);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Listeners are attached again on every bind, so a recycled row's buttons act on the
			// game now at this position and not on the one it showed before.
			setNewLayout(holder, gamesData.get(position), position);
			return view;
		}

	}

	/**
	 * The click listeners below capture gameData. The download button asks for confirmation first,
	 * and only the Download choice calls download.
	 */
	private void setNewLayout(ViewHolder holder, GameItemData gameData, int position) {
		ImageHelper.loadImage(fragAct, gameData.getIconPart(), R.drawable.icon_games_item, holder.imageViewIconGame);
		holder.tvGameName.setText("" + gameData.getAppName());
		holder.btDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDetail(gameData.getAppId());
			}
		});
		holder.btDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(fragAct);
				builder.setMessage("Are you sure download game? " + gameData.getAppName());
				builder.setCancelable(true);
				builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						download(gameData.getAppId());
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDownload = builder.create();
				alertDownload.show();
			}
		});
	}

	/**
	 * Requests one game's details and, for each group in the reply, opens GameDetailActivity with
	 * the title and "BrowserLink" URL of that group's first item. Groups with an empty "Item"
	 * array are skipped, and a JSON error is only printed, so no page opens.
	 */
	private void getDetail(String appId) {
		fragAct.showProgressDialog("", "Loading..", true);
		gameService.setServiceResponseHandler(new OnHttpResponse() {

			@Override
			public void onFail(Throwable throwable, String content) {
				SendLog.getInstance(fragAct).sendError("markPm", "throwable : " + throwable + " , content : " + content);
				fragAct.dismissProgressDialog();
			}

			@Override
			public void onComplete(String data) {
				fragAct.dismissProgressDialog();
				try {
					JSONObject jObj = new JSONObject(data);
					// data
					JSONArray jAry = new JSONArray(jObj.getString("data"));
					for (int i = 0; i < jAry.length(); i++) {
						JSONObject jObjData = jAry.getJSONObject(i);
						// list
						JSONObject jObjList = new JSONObject(ChatParser.getString(jObjData, "List"));
						JSONArray jAryItem = new JSONArray(ChatParser.getString(jObjList, "Item"));
						if (jAryItem.length() > 0) {
							JSONObject jObjItem = jAryItem.getJSONObject(0);
							String urlDetail = ChatParser.getString(jObjItem, "BrowserLink");
							String gameName = ChatParser.getString(jObjItem, "app_name");
							Intent intentGamesDetail = new Intent(fragAct, GameDetailActivity.class);
							intentGamesDetail.putExtra("title", gameName);
							intentGamesDetail.putExtra("url", urlDetail);
							fragAct.startActivity(intentGamesDetail);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					fragAct.dismissProgressDialog();
				}
			}

		});
		gameService.getDetail(appId);
	}

	/**
	 * Sends the same detail request as getDetail but reads "downloadlink" from the first item. It
	 * queues that link with DownloadManager, saved as appId + ".apk" in the public Downloads
	 * folder. An empty link or a JSON error shows a "Download failed." toast.
	 */
	private void download(String appId) {
		fragAct.showProgressDialog("", "Loading..", true);
		gameService.setServiceResponseHandler(new OnHttpResponse() {

			@Override
			public void onFail(Throwable throwable, String content) {
				SendLog.getInstance(fragAct).sendError("markPm", "throwable : " + throwable + " , content : " + content);
				fragAct.dismissProgressDialog();
			}

			@Override
			public void onComplete(String data) {
				fragAct.dismissProgressDialog();
				try {
					JSONObject jObj = new JSONObject(data);
					// data
					JSONArray jAry = new JSONArray(jObj.getString("data"));
					for (int i = 0; i < jAry.length(); i++) {
						JSONObject jObjData = jAry.getJSONObject(i);
						// list
						JSONObject jObjList = new JSONObject(ChatParser.getString(jObjData, "List"));
						JSONArray jAryItem = new JSONArray(ChatParser.getString(jObjList, "Item"));
						if (jAryItem.length() > 0) {
							JSONObject jObjItem = jAryItem.getJSONObject(0);
							String urlDownload = ChatParser.getString(jObjItem, "downloadlink");
							if (!urlDownload.isEmpty()) {
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlDownload));
								request.setDescription("Download " + appId);
								request.setTitle(fragAct.getString(R.string.dialog_appname));
								// allowScanningByMediaScanner and setNotificationVisibility exist
								// only from API level 11, so older devices keep the default
								// notification.
								if (Build.VERSION.SDK_INT >= 11) {
									request.allowScanningByMediaScanner();
									request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								}
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appId + ".apk");
								manager = (DownloadManager) fragAct.getSystemService(Context.DOWNLOAD_SERVICE);
								// The download id returned here is stored in the static enqueue
								// field.
								enqueue = manager.enqueue(request);
							} else {
								Toast.makeText(fragAct, "Download failed.", Toast.LENGTH_LONG).show();
							}

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(fragAct, "Download failed.", Toast.LENGTH_LONG).show();
				} finally {
					fragAct.dismissProgressDialog();
				}
			}

		});
		gameService.getDetail(appId);
	}

	private static class ViewHolder {
		ImageView imageViewIconGame;
		TextView tvGameName;
		TextView tvPublisher;
		ASButton btDetail;
		ASButton btDownload;
	}
}
