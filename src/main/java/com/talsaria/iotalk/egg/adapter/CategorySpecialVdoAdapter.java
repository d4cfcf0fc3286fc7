/*
 * Supplies rows for a category picker list that runs in one of two modes: top-level categories, or
 * the subcategories of the category at indexSubCategory. Row 0 is always an "all categories"
 * entry, so data rows are offset by one. Callers hand in the list, the selected name, the mode
 * flag and the index through the setters, then refresh the list. Each row shows a tick when its
 * name equals the selected string.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveCategoryData;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveSubCategoryData;

import java.util.ArrayList;

public class CategorySpecialVdoAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<IOExclusiveCategoryData> mCategoryList;
    /**
     * Name of the chosen row, compared with equals against each row's name and against the "all"
     * label; getView calls equals on it, so it must be set before rows are drawn.
     */
    private String mSelectCategory;
    /**
     * When true, rows come from the subcategories of the mCategoryList entry at indexSubCategory
     * rather than from mCategoryList itself.
     */
    private boolean isSubCategory;
    private int indexSubCategory;

    public CategorySpecialVdoAdapter(Context context) {
        mContext = context;
    }

    public void setCategoryList(ArrayList<IOExclusiveCategoryData> categoryList) {
        mCategoryList = categoryList;
    }

    public String getSelectCategory() {
        return mSelectCategory;
    }

    /**
     * Set the Select Category
     * @param categorySelect The data type categorySelect string.
     */
    public void setSelectCategory(String categorySelect) {
        mSelectCategory = categorySelect;
    }

    public void setSubcategory(boolean isSubCategory) {
        this.isSubCategory = isSubCategory;
    }

    public void setIndexSubCategory(int index) {
        indexSubCategory = index;
    }

    @Override
    public int getCount() {
        if(mCategoryList != null){
                // The extra one is the "all" row at position 0. Example: three categories give 4
                // rows; in subcategory mode, with two subcategories under the chosen category, the
                // list has 3 rows.
                return isSubCategory ? mCategoryList.get(indexSubCategory).getSubCategory().size() + 1 : mCategoryList.size() + 1;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row keeps its child views in the ViewHolder tag, so findViewById runs only
        // when a row is first inflated.
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_category_special_vdo, null);
            viewHolder = new ViewHolder();
            viewHolder.mTextViewNameCategory = (TextView) convertView.findViewById(R.id.tv_name_category);
            viewHolder.mImageViewDisplaySelect = (ImageView) convertView.findViewById(R.id.iv_display_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (!isSubCategory) {
            // Shifts past the "all" row, so position 3 reads list item 2.
            int index = position - 1;
            if (position == 0) {
                viewHolder.mTextViewNameCategory.setText(mContext.getString(R.string.all_category));
                if (mSelectCategory.equals(mContext.getString(R.string.all_category))) {
                    viewHolder.mImageViewDisplaySelect.setImageResource(R.drawable.tick);
                } else {
                    viewHolder.mImageViewDisplaySelect.setImageResource(R.drawable.empty);
                }
            } else {
                viewHolder.mTextViewNameCategory.setText(mCategoryList.get(index).getName());
                // A selected category gets a tick. Otherwise an arrow shows that it has
                // subcategories to open, and an empty image shows that it has none.
                if (mCategoryList.get(index).getName().equals(mSelectCategory)) {
                    viewHolder.mImageViewDisplaySelect.setImageResource(R.drawable.tick);
                } else if (mCategoryList.get(position - 1)
                        .getSubCategory()
                        .isEmpty()) {
                    viewHolder.mImageViewDisplaySelect.setImageResource(R.drawable.empty);
                } else {
                    viewHolder.mImageViewDisplaySelect.setImageResource(R.drawable.ic_arrow_next);
                }
            }
        } else {
            int index = position - 1;
            if (position == 0) {
                viewHolder.mTextViewNameCategory.setText(mContext.getString(R.string.all_category));
                if (mSelectCategory.equals(mContext.getString(R.string.all_category))) {
                    viewHolder.mImageViewDisplaySelect.setImageResource(R.drawable.tick);
                } else {
                    viewHolder.mImageViewDisplaySelect.setImageResource(R.drawable.empty);
                }
            } else {
                // Subcategory elements are cast to IOExclusiveSubCategoryData to read their names;
                // subcategory rows only ever show a tick or an empty image, never the arrow.
                viewHolder.mTextViewNameCategory.setText(((IOExclusiveSubCategoryData) mCategoryList.get(indexSubCategory).getSubCategory().get(index)).getName());
                if (((IOExclusiveSubCategoryData) mCategoryList.get(indexSubCategory).getSubCategory().get(index)).getName().equals(mSelectCategory)) {
                    viewHolder.mImageViewDisplaySelect.setImageResource(R.drawable.tick);
                } else {
                    viewHolder.mImageViewDisplaySelect.setImageResource(R.drawable.empty);
                }
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView mTextViewNameCategory;
        ImageView mImageViewDisplaySelect;
    }
}
