/*
 * Supplies a fixed module version string and module type number by overriding two methods.
 */
package com.ak.torch.plak;

import android.support.annotation.Keep;

import com.ak.torch.base.d.a;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public class AKApiModule extends a {


    @Override
    public String onModuleVersion() {
        return "5.14.3147";
    }

    @Override
    public int getModuleType() {
        return 2;
    }
}
