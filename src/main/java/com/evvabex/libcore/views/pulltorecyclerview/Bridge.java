/*
 * Wraps each display or load-more command for a PullToRefreshRecycleView in its own small class,
 * so a command can be held and passed around as a value. Code holding a Bridge applies it by
 * handing the view to doSomething, which makes exactly one call on that view. Ten of the eleven
 * nested classes carry no state; SwipeConflicts alone stores a flag.
 */
package com.evvabex.libcore.views.pulltorecyclerview;

/**
 * A bridge is like the middle layer between outside request and some operation
 *
 */
public interface Bridge {

    /**
     * Applies this command to rv. No implementation keeps a reference to the view, so one instance
     * can be applied to any number of views.
     */
    void doSomething(PullToRefreshRecycleView rv);

    class Loading implements Bridge {
        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.displayLoadingAndResetStatus();
        }
    }

    class Empty implements Bridge {
        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.displayEmptyAndResetStatus();
        }
    }

    class Content implements Bridge {
        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.displayContentAndResetStatus();
        }
    }

    class Error implements Bridge {
        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.displayErrorAndResetStatus();
        }
    }

    class NoMore implements Bridge {
        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.showNoMoreIfEnabled();
        }
    }

    class EmptyMore implements Bridge {
        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.showEmptyMoreIfEnabled();
        }
    }

    class LoadMoreFailed implements Bridge {
        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.showLoadMoreFailedIfEnabled();
        }
    }

    class ResumeLoadMore implements Bridge {
        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.resumeLoadMoreIfEnabled();
        }
    }

    class AutoLoadMore implements Bridge {
        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.autoLoadMoreIfEnabled();
        }
    }

    class ManualLoadMore implements Bridge {
        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.manualLoadMoreIfEnabled();
        }
    }

    class SwipeConflicts implements Bridge {

        private boolean enabled;

        /**
         * The constructor is package-private, so only code in this package can create one; the
         * flag is fixed here and passed unchanged to resolveSwipeConflicts on every call.
         */
        SwipeConflicts(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void doSomething(PullToRefreshRecycleView rv) {
            rv.resolveSwipeConflicts(enabled);
        }

    }
}
