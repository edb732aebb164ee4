/*
 * Keeps the push switch and its start and finish hours in a private SharedPreferences file, shared
 * through a single lazily created instance.
 */
package com.xiaomi.profile.model.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class PushSettingCache {
    private SharedPreferences prefs;
    private static volatile PushSettingCache instance;
    
    private PushSettingCache(Context context) {
        prefs = context.getSharedPreferences("mijia.push.setting", Context.MODE_PRIVATE);
    }
    
    /**
     * Double-checked locking on the volatile field creates the instance once. The first caller's
     * context opens the preferences, and contexts passed later are ignored.
     */
    public static PushSettingCache getInstance(Context context) {
        if(instance == null) {
            synchronized (PushSettingCache.class) {
                if(instance == null) {
                    instance = new PushSettingCache(context);
                }
            }
        }
        return instance;
    }
    
    public void setOpen(boolean open) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isOpen", open);
        // apply() updates the in-memory value immediately and writes it to disk in the background,
        // so the getters below see the new value right away.
        editor.apply();
    }
    
    /**
     * The defaults hold until a value is first written: open is true, the start is 23 and the
     * finish is 8.
     */
    public boolean isOpen() {
        return prefs.getBoolean("isOpen", true);
    }
    
    public void setStartTime(int hour){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("startTime", hour);
        editor.apply();
    }
    
    public int getStartTime() {
        return prefs.getInt("startTime", 23);
    }
    
    public void setFinishTime(int hour){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("finishTime", hour);
        editor.apply();
    }
    
    public int getFinishTime() {
        return prefs.getInt("finishTime", 8);
    }
}
