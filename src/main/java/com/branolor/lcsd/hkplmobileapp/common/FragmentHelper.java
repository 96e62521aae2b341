/*
 * Thin wrappers over a FragmentManager's back stack, plus an integer division helper that rounds
 * up.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import androidx.fragment.app.FragmentManager;

public class FragmentHelper {

    public void removeBackStack(FragmentManager fm)
    {
        fm.popBackStack();
    }

    public int StackCount(FragmentManager fm)
    {
        return fm.getBackStackEntryCount();
    }

    public void removeAllBackStack(FragmentManager fm)
    {
        // popBackStack only queues the pop, so the loop still indexes the stack as it was when the
        // count was taken.
        int backStackCount = fm.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            int backStackId = fm.getBackStackEntryAt(i).getId();
            fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Returns 1 whenever y <= 0. Exact quotients are returned as is, for example 6,3 gives 2.
     * Otherwise the quotient goes up: 7,2 gives round(3.5+0.5)=4, and 5,3 gives round(2.17)=2.
     */
    public int division(int x, int y) {
        int result = 1;
        if (y > 0) {
            if (x % y == 0) {
                result = x / y;
            } else {
                result = (int)Math.round((x / (double)y) + 0.5);
            }
        }
        return result;
    }
}
