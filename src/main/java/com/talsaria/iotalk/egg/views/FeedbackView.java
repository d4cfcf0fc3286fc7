/*
 * Native feedback form with a comment box, a topic row and a send button. Clicks on the row and
 * the button go to the controller, which reads the entered values back through the getters.
 * initLayout must run before initValue, which attaches the listeners to the views that initLayout
 * found.
 */
package com.talsaria.iotalk.egg.views;

import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.widgets.ASButton;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentView;

public class FeedbackView extends ASCoreFragmentView {

	private ASButton mBtSend;

	private EditText mEdtComment;

	private RelativeLayout mRlTopic;

	private TextView tvTopic;

	public FeedbackView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		fragAct.setContentView(R.layout.feedback);

		mBtSend = (ASButton) fragAct.findViewById(R.id.bt_send_feedback);
		mEdtComment = (EditText) fragAct.findViewById(R.id.edt_comment);
		mRlTopic = (RelativeLayout) fragAct.findViewById(R.id.rl_topic);
		tvTopic = (TextView) fragAct.findViewById(R.id.tv_question);

	}

	@Override
	protected void initValue() {
		mBtSend.setOnClickListener(controller);
		mRlTopic.setOnClickListener(controller);
	}

	@Override
	public void cleanUp() {
	}

	/**
	 * The topic row only displays text; getTopic returns whatever was last set here, or the
	 * layout's initial text if setTopic was never called.
	 */
	public void setTopic(String nameTopic) {
		tvTopic.setText(nameTopic);
	}

	public String getTopic() {
		return tvTopic.getText().toString();
	}

	public String getComment() {
		return mEdtComment.getText().toString();
	}
}
