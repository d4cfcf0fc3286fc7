/*
 * Runs a swipeable tutorial: a text array and an image array from resources feed a fragment pager
 * adapter that builds one page fragment per entry, with an ink page indicator following the pager.
 * The footer label changes to the register text on the last page and to the skip text elsewhere.
 * Tapping the footer stores a "tutor" preference, opens the login screen and closes the tutorial.
 * The page count comes from the text array's length, while the last-page check compares against
 * SharedInfo.TUTORIAL_PAGE_NUMBER.
 */
package com.talsaria.iotalk.egg;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.activities.LoginActivity;
import com.talsaria.iotalk.egg.fragments.TutorialItemFragment;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;
import com.pixelcan.inkpageindicator.InkPageIndicator;

/**
	 * Class: TutorialNewActivity
	 * Desc: tutorial use fragment view pager
	 * Tutorial new
	 * 1. image from drawable 'tutor_img' array resources
	 * 2. text from values 'tutor_text' array resources
	 * 3. click footer --> go to Login activity
	*/
public class TutorialNewActivity extends FragmentActivity {
    private Activity mActivity;
    private LinearLayout btnView;
    /**
     * Kept open for the activity's life because the adapter reads image resource ids from it
     * whenever a page is built; it is recycled in onDestroy.
     */
    private TypedArray imgs;
    private String[] tutorArray;
    private int[] imgId;
    private TextView skip;
    private RelativeLayout mFoooter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_new);
        mActivity = this;
        imgId = new int[SharedInfo.TUTORIAL_PAGE_NUMBER];
        
        // Both arrays must be loaded before the adapter is created below, since the adapter's page
        // count is read from tutorArray when it is constructed.
        tutorArray = mActivity.getResources().getStringArray(R.array.tutor_text);
        imgs = mActivity.getResources().obtainTypedArray(R.array.tutor_img);
        skip = (TextView) findViewById(R.id.tutorial_textview_skip);
        
        mFoooter = (RelativeLayout) findViewById(R.id.tutorial_footer);
        mFoooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before navigation so it is already stored when the
                // login screen starts.
                SharedPrefs.setPreference(mActivity, "tutor", "active");
                Intent i = new Intent(mActivity, LoginActivity.class);
                startActivity(i);
                // Finishing removes the tutorial from the back stack, so pressing back on the
                // login screen does not return here.
                finish();
            }
        });
        
        TutorialAdapter adapter = new TutorialAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        
        pager.setAdapter(adapter);
        InkPageIndicator mIndicator = (InkPageIndicator) findViewById(R.id.indicator);
        // The indicator is attached after the adapter is set, so it can read the page count from
        // the pager.
        mIndicator.setViewPager(pager);



        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based. The register label is shown on the last page; every
                // other page shows the skip label.
                if (position==SharedInfo.TUTORIAL_PAGE_NUMBER - 1) {
                    skip.setText(R.string.tutorial_register);
                } else {
                    skip.setText(R.string.tutorial_skip);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Nulling after recycle makes a repeated call skip the recycle.
        if (imgs != null) {
            imgs.recycle();
            imgs = null;
        }
        super.onDestroy();
    }




	class TutorialAdapter extends FragmentPagerAdapter {
		/**
		 * Evaluated once, when the adapter is constructed; for example, a text array of four
		 * strings gives four pages.
		 */
		private final int PAGE_NUM = tutorArray.length;
		public TutorialAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return PAGE_NUM;
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment gets its page index, image resource id and text through its arguments
			// Bundle.
			TutorialItemFragment item = new TutorialItemFragment();
			Bundle b = new Bundle();
			b.putInt("page", position);
			// getResourceId returns the default 0 when the entry at this index is not a resource
			// reference.
			b.putInt("image",imgs.getResourceId(position, 0));
			b.putString("text",tutorArray[position]);
			item.setArguments(b);
			return item;
		}

	}
}
