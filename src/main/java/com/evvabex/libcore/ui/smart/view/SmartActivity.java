/*
 * Builds the presenter by reflection before AppCompatActivity's onCreate. It keeps a list of
 * lifecycle delegates that receive every onActivityResult. On destroy it empties that list and
 * drops the presenter's view. takeView is never called here, so subclasses attach the view.
 */
package com.evvabex.libcore.ui.smart.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evvabex.libcore.ui.smart.presenters.Presenter;
import com.evvabex.libcore.ui.smart.presenters.RequiresPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with an optional presenter, created from the class's @RequiresPresenter before the
 * subclass's onCreate body runs. Delegates the presenter registers get the activity results.
 */
public class SmartActivity<P extends Presenter> extends AppCompatActivity {
    private P presenter;
    private final List<ActivityLifeCycleDelegate> delegates = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (presenter == null) {
            // Walks from the runtime class up through its superclasses, and the first annotated
            // class wins, so a subclass's annotation overrides its parent's.
            for (Class<?> c = getClass(); c != null && presenter == null; c = c.getSuperclass()) {
                RequiresPresenter annotation = c.getAnnotation(RequiresPresenter.class);
                if (annotation != null) {
                    try {
                        // The presenter class needs an accessible no-argument constructor;
                        // otherwise activity creation fails with the RuntimeException below.
                        presenter = (P) annotation.value().newInstance();
                    } catch (InstantiationException | IllegalAccessException e) {
                        throw new RuntimeException("cannot create presenter " + annotation.value(), e);
                    }
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    public P getPresenter() {
        return presenter;
    }

    public void addActivityLifeCycleDelegate(ActivityLifeCycleDelegate delegate) {
        // Null is ignored, so a provider may return null to register nothing.
        if (delegate != null) {
            delegates.add(delegate);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looping over a copy lets a delegate add more delegates during the callback without a
        // ConcurrentModificationException.
        for (ActivityLifeCycleDelegate delegate : new ArrayList<>(delegates)) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The delegates are cleared first, so no result reaches them once the presenter has lost
        // its view.
        delegates.clear();
        if (presenter != null) {
            presenter.dropView();
        }
        super.onDestroy();
    }
}
