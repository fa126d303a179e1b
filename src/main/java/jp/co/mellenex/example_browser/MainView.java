/*
 * GL view for the main screen that adds no behavior of its own. Each of its three constructors
 * passes straight to BaseGLView, and destroy only calls the base method.
 */
package jp.co.mellenex.example_browser;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.mellenex.fw.BaseGLView;

public class MainView extends BaseGLView {

	private static String TAG = MainView.class.getSimpleName();

    // ===========================================================
    // Constructors
    // ===========================================================

	public MainView(final Context context) {
		super(context);
    }

	public MainView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MainView(final Context context, final AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

	@Override
	public final void destroy(){
		// Declaring this override final means subclasses cannot change destroy. It only calls the
		// base method.
		super.destroy();
	}

}
