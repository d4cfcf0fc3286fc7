/*
 * Lists the signed-in user's bookmarks in a pull-to-refresh list, paging them out of
 * BookmarksHelper by offset. The adapter and this view share one ArrayList, so both pull
 * directions change it in place and then notify the adapter. After every load, mapNameWithEggId
 * fills in each row's sender name and image from local Realm lookups. setListPdfFile hands the
 * caller's PDF files to the adapter on its own path.
 */
package com.talsaria.iotalk.egg.views;

import android.os.Handler;
import android.widget.ListView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.adapter.BookmarksAdapter;
import com.talsaria.iotalk.egg.datamodels.BookmarksData;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.helper.BookmarksHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class BookmarksView extends ASCoreView implements PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView mListViewBookmarks;
    private BookmarksAdapter mBookmarksAdapter;
    /**
     * Also held by mBookmarksAdapter, so replacing this reference with a new list would leave the
     * adapter showing the old rows.
     */
    private ArrayList<BookmarksData> mListBookmarks;
    private BookmarksHelper mBookmarksHelper;


    public BookmarksView(ASCoreController controller) {
        super(controller);
    }

    @Override
    protected void initLayout() {
        act.setContentView(R.layout.layout_bookmark);
        mListViewBookmarks = (PullToRefreshListView) act.findViewById(R.id.bookmarks_list_view);
    }

    @Override
    protected void initValue() {
        mBookmarksHelper = new BookmarksHelper(act);
        // An empty id is used instead of a null one for the query, but sEGBasicSession itself is
        // dereferenced without a check and must exist before this view initialises.
        String userId = "";
        if (MainActivity.sEGBasicSession.getUserId() != null) {
            userId = MainActivity.sEGBasicSession.getUserId();
        }
        // Offset 0 asks for the first page.
        mListBookmarks = mBookmarksHelper.queryByUserId(userId, 0);
        mBookmarksAdapter = new BookmarksAdapter(act, mListBookmarks);
        mListViewBookmarks.setAdapter(mBookmarksAdapter);
        mListViewBookmarks.setOnRefreshListener(this);

        mapNameWithEggId();
    }

    @Override
    public void cleanUp() {
        // do nothing
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling from the top reloads from offset 0, and pulling from the bottom appends the next
        // page.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            // refilled in place: the adapter keeps this same list
            mListBookmarks.clear();
            mListBookmarks.addAll(mBookmarksHelper.queryByUserId(MainActivity.sEGBasicSession.getUserId(), 0));
            mapNameWithEggId();
            mBookmarksAdapter.notifyDataSetChanged();
            // The spinner is closed after a fixed 500 ms on this thread's looper, not when the
            // data arrives; the query above has already run synchronously.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListViewBookmarks.onRefreshComplete();
                }
            }, 500);
        } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // Load the next page, using the current size as the offset
            ArrayList<BookmarksData> mListLoadMore = mBookmarksHelper.queryByUserId(MainActivity.sEGBasicSession.getUserId(), mListBookmarks.size());
            // For example, with 20 rows loaded the query starts at offset 20; an empty result adds
            // nothing, but the rows are still re-mapped and the adapter notified.
            mListBookmarks.addAll(mListLoadMore);
            // Maps every row again, including rows already mapped on earlier loads.
            mapNameWithEggId();
            mBookmarksAdapter.notifyDataSetChanged();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListViewBookmarks.onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * Needs initValue to have created the adapter first.
     */
    public void setListPdfFile(List<File> listPdf) {
        mBookmarksAdapter.setListPdf(listPdf);
        mBookmarksAdapter.notifyDataSetChanged();
    }

    /**
     * Runs from initValue and after each refresh, over all loaded rows. The sender is looked up in the
     * phonebook first, then in official accounts, then matched against the user's own id.
     * Unmatched senders keep their display name and get an empty image url.
     */
    private void mapNameWithEggId() {
        for (int i = 0; i < mListBookmarks.size(); i++) {
            PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(act, mListBookmarks.get(i).getSenderId());
            OfficialAccountData officialAccount = RealmHelper.getOfficialAccountById(act, mListBookmarks.get(i).getSenderId());
            // If a sender matches both the phonebook and an official account, the phonebook entry
            // wins.
            if (phonebookData != null) {
                // The name is joined with one space; for example, name "A" and surname "B" give "A
                // B".
                mListBookmarks.get(i).setSenderDisplayName(phonebookData.getName() + " " + phonebookData.getSurname());
                mListBookmarks.get(i).setImageUrl(phonebookData.getImageUrl());
            } else if (officialAccount != null) {
                mListBookmarks.get(i).setSenderDisplayName(officialAccount.getName());
                mListBookmarks.get(i).setImageUrl(officialAccount.getLogo());
            } else if (mListBookmarks.get(i).getSenderId().equalsIgnoreCase(MainActivity.sEGBasicSession.getUserId())) {
                mapNameYourSelf(mListBookmarks.get(i));
            } else {
                mListBookmarks.get(i).setImageUrl("");
            }
        }
    }

    /**
     * If no profile is stored, the row keeps its current name and image url.
     */
    private void mapNameYourSelf(BookmarksData bookmarksData) {
        UserProfile userProfile = RealmHelper.getUserProfile(act);
        if (userProfile != null) {
            bookmarksData.setSenderDisplayName(userProfile.getFirstName() + " " + userProfile.getLastName());
            bookmarksData.setImageUrl(userProfile.getPhotoUrl());
        }
    }

}
