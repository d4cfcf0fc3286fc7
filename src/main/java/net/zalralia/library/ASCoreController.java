/*
 * Base for a screen controller that handles view clicks and keeps the base activity that built it;
 * each constructor stores its own kind of activity, leaving the other field null, then runs
 * initView and initValue.
 */
package net.zalralia.library;

import android.view.View;

public abstract class ASCoreController implements View.OnClickListener {
    protected ASCoreActivity act;
    protected ASCoreFragmentActivity fragAct;

    protected abstract void initValue();
    protected abstract void initView();
    public abstract void cleanUp();

    public ASCoreController(ASCoreActivity act) {
        this.act = act;
        // Runs inside the constructor, before a subclass's own field initializers, so initView and
        // initValue must not rely on those fields.
        initController();
    }

    public ASCoreController(ASCoreFragmentActivity act) {
        this.fragAct = act;
        initController();
    }

    protected void initController() {
        initView();
        initValue();
    }

    public ASCoreActivity getAct() {
        return act;
    }

    public ASCoreFragmentActivity getFragAct() {
        return fragAct;
    }


}
