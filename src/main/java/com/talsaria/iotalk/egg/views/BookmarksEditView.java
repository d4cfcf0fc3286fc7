/*
 * Shows one bookmark's text in an emoticon-aware text view, taking it from the launching intent's
 * "bookmark_text" extra and passing it to setEmoText.
 */
package com.talsaria.iotalk.egg.views;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.widgets.EmoticonTextView;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class BookmarksEditView extends ASCoreView{

    private EmoticonTextView mEmoticonTextView;

    public BookmarksEditView(ASCoreController controller) {
        super(controller);
    }

    @Override
    protected void initLayout() {
        act.setContentView(R.layout.layout_bookmark_edit);
        mEmoticonTextView = (EmoticonTextView) act.findViewById(R.id.bookmark_edit_text);
    }

    @Override
    protected void initValue() {
        // getStringExtra gives null when the extra is missing, and that null goes straight to
        // setEmoText.
        String text = act.getIntent().getStringExtra("bookmark_text");
        mEmoticonTextView.setEmoText(text);
    }

    @Override
    public void cleanUp() {

    }
}
