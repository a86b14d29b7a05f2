package cx.hell.android.lib.pagesview;

/**
 * Listener type that PagesProvider.setOnImageRenderedListener takes. Pages here are rendered when
 * they are asked for, so nothing is told later and the type has no methods.
 */
public interface OnImageRenderedListener {

}
