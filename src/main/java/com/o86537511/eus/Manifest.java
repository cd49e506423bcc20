/*
 * Holds permission name strings as constants: one platform permission and three named under this
 * app's own package, for code that needs these names.
 */
package com.o86537511.eus;

final public class Manifest {

	public final static class permission {

        public final static String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public final static String MIPUSH_RECEIVE = "com.o86537511.eus.permission.MIPUSH_RECEIVE";
        public final static String C2D_MESSAGE = "com.o86537511.eus.permission.C2D_MESSAGE";
        public final static String MESSAGE = "com.o86537511.eus.push.permission.MESSAGE";
    }

}
