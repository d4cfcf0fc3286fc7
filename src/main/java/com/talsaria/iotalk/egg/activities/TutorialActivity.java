/*
 * Shows a swipeable tutorial whose pages are the drawables tur1 to turN, where N is
 * SharedInfo.TUTORIAL_PAGE_NUMBER, looked up by name at runtime. initLayoutValue fills imgId,
 * hands it to ViewPagerAdapter and draws a row of dots. The page listener rebuilds that row so the
 * selected page's dot is active. The close button on any page and the register button on the last
 * page both open LoginActivity and finish. onStart and onStop log the view and report the cellular
 * and Wi-Fi traffic measured between them.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.SharedInfo;

public class TutorialActivity extends Activity {

    private ViewPagerAdapter adapter;
    private ViewPager viewPager;
    private LinearLayout llPageControll;
    ImageView imageView;
    /**
     * Resource ids indexed by page; the array length also sets the number of pages and dots.
     */
    private int[] imgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayoutValue();
    }

    /**
     * Method to initiate layout Value.
     */
    @SuppressWarnings("deprecation")
    private void initLayoutValue() {


        setContentView(R.layout.tutorial_pager);

        // Page i shows drawable tur(i+1), so the names start at tur1. A name with no matching
        // drawable yields id 0.
        imgId = new int[SharedInfo.TUTORIAL_PAGE_NUMBER];
        for (int i = 0; i < imgId.length; i++) {
            imgId[i] = getResourceId("drawable/tur" + (i + 1), this);
        }
        viewPager = (ViewPager) findViewById(R.id.pager);
        llPageControll = (LinearLayout) findViewById(R.id.ll_page_control);

        adapter = new ViewPagerAdapter(this, imgId);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The dot row is rebuilt from scratch on each selection. For 3 pages and position
                // 1 it shows dot, dot_active, dot.
                llPageControll.removeAllViews();
                for (int i = 0; i < imgId.length; i++) {
                    LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView = new ImageView(TutorialActivity.this);
                    imageView.setLayoutParams(vp);
                    imageView.setPadding(2, 0, 2, 0);

                    if (i == position) {
                        imageView.setImageResource(R.drawable.dot_active);
                    } else {
                        imageView.setImageResource(R.drawable.dot);
                    }
                    llPageControll.addView(imageView);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Draws the initial dot row with the first dot active, because onPageSelected is not
        // called for the page shown at start.
        llPageControll.removeAllViews();
        for (int i = 0; i < imgId.length; i++) {
            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView = new ImageView(this);
            imageView.setLayoutParams(vp);
            imageView.setPadding(2, 0, 2, 0);

            if (i == 0) {
                imageView.setImageResource(R.drawable.dot_active);
            } else {
                imageView.setImageResource(R.drawable.dot);
            }
            llPageControll.addView(imageView);
        }
    }

    /**
     * Resolves a "type/name" string in this app's package through getIdentifier, which returns 0
     * when no such resource exists.
     */
    public static int getResourceId(String uri, Context mContext) {
        int imageResource = mContext.getResources().getIdentifier(uri, null, mContext.getPackageName());
        return imageResource;
    }

    public class ViewPagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;
        int[] imgId;
        /**
         * Overwritten on every instantiateItem call; only the page being built uses them.
         */
        private Button btRegisterTutorial;
        private Button btCloseTutorial;

        public ViewPagerAdapter(Context context, int[] imageid) {

            this.context = context;
            this.imgId = imageid;
        }

        @Override
        public int getCount() {
            return imgId.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page inflates its own copy of the layout and adds it to the container before
            // returning it.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.view_pager_item_list, container, false);
            ImageView ivTutorialPage = (ImageView) itemView.findViewById(R.id.iv_tutorial_page);
            btRegisterTutorial = (Button) itemView.findViewById(R.id.bt_register_tutorial);
            btCloseTutorial = (Button) itemView.findViewById(R.id.bt_close_tutorial);

            ivTutorialPage.setImageResource(imgId[position]);

            (container).addView(itemView);
            btCloseTutorial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent in = new Intent(TutorialActivity.this, LoginActivity.class);
                    startActivity(in);
                    finish();
                }
            });

            // Only the last page shows the register button; with 4 pages it appears at position 3.
            if (position == (imgId.length - 1)) {
                btRegisterTutorial.setVisibility(View.VISIBLE);
                btRegisterTutorial.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(TutorialActivity.this, LoginActivity.class);
                        startActivity(in);
                        finish();
                    }
                });
            } else {
                btRegisterTutorial.setVisibility(View.GONE);
            }

            return itemView;
        }

        /**
         * Assumes the inflated page root is a RelativeLayout; the cast fails for any other root
         * type.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            (container).removeView((RelativeLayout) object);

        }

    }

    /**
     * Starts the traffic measurement that onStop reads and then ends.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("Tutorial page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interface 1 is reported as cellular and interface 2 as wifi. A record is sent only when
        // it has sent or received bytes, and the received count is passed first.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
        if (trMobile != null) {
            if (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)
                SendLog.getInstance(getApplicationContext()).dataUsage(trMobile.recievedBytes + "", trMobile.sentBytes + "", "cellular");
        }
        if (trWifi != null) {
            if (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)
                SendLog.getInstance(getApplicationContext()).dataUsage(trWifi.recievedBytes + "", trWifi.sentBytes + "", "wifi");
        }
        // Closes the measurement opened in onStart.
        NetworkUtility.endTrafficStats();
    }

}
