/*
 * Base for a view-side helper built from a controller: the constructor keeps the controller's
 * fragment activity, then runs initLayout and initValue before any subclass field initializers.
 */
package net.zalralia.library;

import android.support.v7.app.AppCompatActivity;

public abstract class ASCoreFragmentView  extends AppCompatActivity {
    protected ASCoreController controller;
    protected ASCoreFragmentActivity fragAct;

    protected abstract void initValue();
    protected abstract void initLayout();
    public abstract void cleanUp();

    public ASCoreFragmentView(ASCoreController controller) {
        this.controller = controller;
        fragAct = controller.getFragAct();
        initLayout();
        initValue();
    }
}
