/*
 * Shows a modal two-level picker: the categories from the fragment arguments and, after drilling
 * in, the subcategories of one category. onCreate reads the arguments and resolves the listener.
 * onCreateDialog builds the view and adapter. setUpUi puts the header, the back button and the
 * adapter into top-level or subcategory mode. isSubCategory, mIndexSubCategory and
 * mTitleSubCategory hold the current mode. onItemClick reads them and either drills in or reports
 * the choice through CategoryListener and dismisses. onItemClick treats row 0 as the all entry, so
 * row n maps to list element n - 1.
 */
package com.talsaria.iotalk.egg.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.CategorySpecialVdoAdapter;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveCategoryData;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveSubCategoryData;
import com.talsaria.iotalk.egg.widgets.ASTextView;

import java.util.ArrayList;

public class CategoryDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "CategoryDialog";
    private ImageButton mButtonBack;
    private ListView mListViewCategory;
    private ASTextView mTextViewCategory;
    private CategorySpecialVdoAdapter mCategorySpecialVdoAdapter;
    /**
     * True while the list shows one category's subcategories; it decides which branch of
     * onItemClick runs.
     */
    private boolean isSubCategory = false;
    /**
     * mTitleCategory is the parent title; mTitleSubCategory is the subcategory title, and when it
     * is empty setUpUi opens at the top level.
     */
    private String mTitleCategory, mTitleSubCategory;
    private ArrayList<IOExclusiveCategoryData> mCategoryList;
    private CategoryListener mCategoryListener;
    /**
     * Index into mCategoryList of the category whose subcategories are shown or preselected.
     */
    private int mIndexSubCategory;

    private ViewGroup viewGroup;

    /**
     * Passing the listener here skips the lookup in onCreate.
     */
    public CategoryDialog(CategoryListener list) {
        mCategoryListener = list;

    }

    public CategoryDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lookup order is the constructor argument, then the target fragment, then the hosting
        // activity; if none of them implements CategoryListener, the field stays null.
        if (mCategoryListener == null) {
            if (getTargetFragment() instanceof CategoryListener) {
                mCategoryListener = (CategoryListener) getTargetFragment();
            } else if (getActivity() instanceof CategoryListener) {
                mCategoryListener = (CategoryListener) getActivity();
            }
        }
        // Arguments must be present. Missing keys fall back to empty titles and index 0, and
        // list_category must hold the list because setUpUi and onItemClick read its size and
        // elements.
        Bundle bundle = getArguments();
        mTitleCategory = bundle.getString("category", "");
        mTitleSubCategory = bundle.getString("sub_category", "");
        mIndexSubCategory = bundle.getInt("category_index", 0);
        mCategoryList = (ArrayList<IOExclusiveCategoryData>) bundle.getSerializable("list_category");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the container so onCreateDialog can use it as the inflation parent; the base view
        // is returned as is.
        viewGroup = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category_dialog, viewGroup);
        mButtonBack = (ImageButton) view.findViewById(R.id.bt_back_category);
        mTextViewCategory = (ASTextView) view.findViewById(R.id.tv_category_name);
        mListViewCategory = (ListView) view.findViewById(R.id.lv_category);
        mButtonBack.setOnClickListener(this);
        mListViewCategory.setOnItemClickListener(this);
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setContentView(view);
        // The back key doesn't close the dialog; in the shown code it closes only through the
        // dismiss calls in onItemClick.
        dialog.setCancelable(false);
        mCategorySpecialVdoAdapter = new CategorySpecialVdoAdapter(getActivity());
        mCategorySpecialVdoAdapter.setCategoryList(mCategoryList);
        mListViewCategory.setAdapter(mCategorySpecialVdoAdapter);
        // Must run after the adapter is set, because setUpUi configures that adapter.
        setUpUi();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back returns to the top level. Clearing mTitleSubCategory makes setUpUi take its
            // top-level branch, which rewrites the header with the category count;
            // mIndexSubCategory keeps its old value.
            case R.id.bt_back_category:
                mTextViewCategory.setText(getString(R.string.categories));
                mButtonBack.setVisibility(View.INVISIBLE);
                isSubCategory = false;
                mCategorySpecialVdoAdapter.setSelectCategory(mTitleCategory);
                mCategorySpecialVdoAdapter.setSubcategory(false);
                mCategorySpecialVdoAdapter.notifyDataSetChanged();
                mTitleSubCategory = "";
                setUpUi();
                break;
            default:
                break;
        }
    }

    private void setUpUi() {
        // Example: with 5 categories and no subcategory title, the header reads the categories
        // string followed by (5).
        if (mTitleSubCategory.isEmpty()) {
            mCategorySpecialVdoAdapter.setSelectCategory(mTitleCategory);
            mButtonBack.setVisibility(View.INVISIBLE);
            isSubCategory = false;
            mTextViewCategory.setText(getString(R.string.categories) + " (" + mCategoryList.size() + ")");

        } else {
            // When the chosen subcategory is the all entry, the header names the parent category
            // instead. Both forms show how many subcategories the category at mIndexSubCategory
            // has.
            if (mTitleSubCategory.equals(getString(R.string.all_category))) {
                mTextViewCategory.setText(mTitleCategory + " (" + mCategoryList.get(mIndexSubCategory).getSubCategory().size() + ")");
            } else {
                mTextViewCategory.setText(mTitleSubCategory + " (" + mCategoryList.get(mIndexSubCategory).getSubCategory().size() + ")");
            }
            isSubCategory = true;
            mCategorySpecialVdoAdapter.setIndexSubCategory(mIndexSubCategory);
            mCategorySpecialVdoAdapter.setSelectCategory(mTitleSubCategory);
            mCategorySpecialVdoAdapter.setSubcategory(true);
            mButtonBack.setVisibility(View.VISIBLE);

        }
        mCategorySpecialVdoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 at the top level reports all categories, with -1 for both ids.
        if (position == 0 && !isSubCategory) {
            mCategoryListener.onCategory(-1, -1, "" + getString(R.string.all_category), "");
            dismiss();
        } else if (position == 0 && isSubCategory) {
            mCategoryListener.onCategory(mCategoryList.get(mIndexSubCategory).getId(), -1, mCategoryList.get(mIndexSubCategory).getName(), getString(R.string.all_category));
            dismiss();
        } else if (!isSubCategory && !mCategoryList.get(position - 1).getSubCategory().isEmpty()) {
            mTextViewCategory.setText(mCategoryList.get(position - 1).getName() + " (" + mCategoryList.get(position - 1).getSubCategory().size() + ")");
            mButtonBack.setVisibility(View.VISIBLE);
            if (mTitleSubCategory.isEmpty()) {
                mCategorySpecialVdoAdapter.setSelectCategory(getString(R.string.all_category));
            } else {
                mCategorySpecialVdoAdapter.setSelectCategory(mTitleSubCategory);
            }
            mCategorySpecialVdoAdapter.setSubcategory(true);
            mCategorySpecialVdoAdapter.setIndexSubCategory(position - 1);
            mCategorySpecialVdoAdapter.notifyDataSetChanged();
            isSubCategory = true;
            mIndexSubCategory = position - 1;
        } else if (!isSubCategory) {
            mCategoryListener.onCategory(mCategoryList.get(position - 1).getId(), -1, mCategoryList.get(position - 1).getName(), "");
            dismiss();
        } else {
            // Inside a category, row n picks subcategory n - 1 of the category at
            // mIndexSubCategory, cast to IOExclusiveSubCategoryData. An exception here is printed
            // and leaves the dialog open.
            try {
                mTextViewCategory.setText(mCategoryList.get(mIndexSubCategory).getName() + " (" + mCategoryList.get(mIndexSubCategory).getSubCategory().size() + ")");
                mCategoryListener.onCategory(mCategoryList.get(mIndexSubCategory).getId(), ((IOExclusiveSubCategoryData) mCategoryList.get(mIndexSubCategory).getSubCategory().get(position - 1)).getId(), mCategoryList.get(mIndexSubCategory).getName(), ((IOExclusiveSubCategoryData) mCategoryList.get(mIndexSubCategory).getSubCategory().get(position - 1)).getName());
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try whether or not it threw, sending request code 111 and the current
            // category index to the target fragment's onActivityResult.
            Intent intent = new Intent();
            intent.putExtra("selectCategory", mIndexSubCategory);
            getTargetFragment().onActivityResult(111, Activity.RESULT_OK, intent);
        }
    }

    public interface CategoryListener {
        /**
         * In the calls above, the first argument gets a category id from getId() and the second a
         * subcategory id, with -1 meaning all.
         */
        void onCategory(int mIndexCategory, int mIdSubCategory, String mTitleCategory, String mTitleSubCategory);
    }
}
