/*
 * Installs MultiDex as soon as the application's base context is attached, before other
 * application code uses it.
 */
package com.obterex.familyfarmcn;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class FFSApplication extends Application
{
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // This comes after super.attachBaseContext because MultiDex needs the attached context.
        MultiDex.install(this);
    }
    
}
