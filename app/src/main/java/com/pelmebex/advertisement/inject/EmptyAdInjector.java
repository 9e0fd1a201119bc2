/*
 * Gives one shared injector whose refresh does nothing. Insertion can only use ads already held
 * and never fetches more.
 */
package com.pelmebex.advertisement.inject;

public class EmptyAdInjector extends AdInjector {

    public static final String tag = EmptyAdInjector.class.getSimpleName();

    private EmptyAdInjector() {
    }

    private static class SingletonHolder {
        /**
         * Built the first time getInstance touches the holder class.
         */
        private static EmptyAdInjector instance = new EmptyAdInjector();
    }

    @Override
    public void refresh() {
        /** do nothing. **/
    }

    public static AdInjector getInstance() {
        return SingletonHolder.instance;
    }
}
