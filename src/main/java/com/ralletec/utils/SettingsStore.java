/*
 * Wraps the private SharedPreferences file named ralletec behind typed getters and setters that
 * catch every exception. Each call fetches the preferences again through AppServices.getContext.
 * Reads fall back to the given default on a null key or any failure, and writes are skipped on a
 * null key and silently dropped on failure. Writes use commit, so they reach storage before the
 * method returns.
 */
package com.ralletec.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore
{
    /**
     * Default for getString, so a missing key, a null key and a failure all read as null.
     */
    private static final String defaultValue = null;

    private SharedPreferences getPreferences()
    {
        // Returns null if the context lookup throws. Callers then hit a NullPointerException
        // inside their own try and either fall back to their default or skip the write.
        SharedPreferences preferences = null;
        try
        {
            preferences = AppServices.getContext().getSharedPreferences("ralletec", Context.MODE_PRIVATE);
        } catch (Exception ex)
        {
        }
        return preferences;
    }

    public int getInt(String key, int defvalue)
    {
        try
        {
            SharedPreferences preferences = getPreferences();
            return key != null ? preferences.getInt(key, defvalue) : defvalue;
        } catch (Exception ex)
        {
            return defvalue;
        }
    }

    public Boolean getBoolean(String key, boolean defValue)
    {
        try
        {
            SharedPreferences preferences = getPreferences();
            // If the key holds a value of another type, getBoolean throws ClassCastException,
            // which also yields defValue.
            return key != null ? preferences.getBoolean(key, defValue) : defValue;
        } catch (Exception ex)
        {
            return defValue;
        }
    }

    public Long getLong(String key, Long defvalue)
    {
        try
        {
            SharedPreferences preferences = getPreferences();
            // The ternary unboxes defvalue, so a null default throws and is caught, and null is
            // returned whatever is stored.
            return key != null ? preferences.getLong(key, defvalue) : defvalue;
        } catch (Exception ex)
        {
            return defvalue;
        }
    }

    public String getString(String key)
    {
        try
        {
            SharedPreferences preferences = getPreferences();
            return key != null ? preferences.getString(key, defaultValue) : defaultValue;
        } catch (Exception ex)
        {
            return defaultValue;
        }
    }

    public void putBoolean(String key, Boolean value)
    {
        if (key != null)
        {
            try
            {
                SharedPreferences preferences = getPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(key, value);
                editor.commit();
            } catch (Exception ex)
            {
            }
        }
    }

    public void putString(String key, String value)
    {
        // A null value is ignored rather than stored; use remove to clear a string key.
        if ((value != null) && (key != null))
        {
            try
            {
                SharedPreferences preferences = getPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, value);
                editor.commit();
            } catch (Exception ex)
            {
            }
        }
    }

    public Boolean getBooleanDefaultTrue(String key)
    {
        try
        {
            SharedPreferences preferences = getPreferences();
            // Same as getBoolean with a default of true, so unset flags read as set.
            return key != null ? preferences.getBoolean(key, true) : true;
        } catch (Exception ex)
        {
            return true;
        }
    }

    public void putInt(String key, int value)
    {
        if (key != null)
        {
            try
            {
                SharedPreferences preferences = getPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(key, value);
                editor.commit();
            } catch (Exception ex)
            {
            }
        }
    }

    public void putLong(String key, Long value)
    {
        if (key != null)
        {
            try
            {
                SharedPreferences preferences = getPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                // A null value throws on unboxing, and unlike the other writers this failure is
                // printed.
                editor.putLong(key, value);
                editor.commit();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void remove(String key)
    {
        if (key != null)
        {
            try
            {
                SharedPreferences preferences = getPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(key);
                editor.commit();
            } catch (Exception ex)
            {
            }
        }
    }
}
