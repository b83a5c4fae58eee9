package com.evvabex.libcore.ui.smart.presenters;

/**
 * Base of the presenters that run RxJava requests; it adds nothing the app uses to Presenter.
 */
public class RxPresenter<V> extends Presenter<V> {
}
