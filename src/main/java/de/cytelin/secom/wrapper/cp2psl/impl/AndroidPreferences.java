/*
 * Serves the native layer's preference reads and writes from SeComPrefs and asks SeComResources
 * which edition the build is. Key names come from string resources and defaults from integer and
 * boolean resources. The constructor initializes SeComPrefs before any accessor runs. A few values
 * use literal keys instead of resource keys. getKeyPairDataStorage exposes one byte-array
 * preference as an IDataStorage.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import android.content.Context;

import de.syvolio.R;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.wrapper.basic.IDataStorage;
import de.cytelin.secom.wrapper.cp2psl.IPreferences;

public class AndroidPreferences implements IPreferences
{

    private final Context context;


    AndroidPreferences(Context context)
    {
        this.context = context;
        SeComPrefs.initPrefs(context);
    }

    @Override
    public int get_CS_PREF_PORT_KEY()
    {
        // Each getXxxPrefOr call returns the resource default given to it when the key is unset.
        // The plain getXxxPref calls pass no default of their own.
        return SeComPrefs.getIntPrefOr(context,
                context.getString(R.string.pref_port_key),
                context.getResources().getInteger(R.integer.pref_port_default));
    }

    @Override
    public String get_CS_MY_STATUS_KEY()
    {
        // No default is given here, unlike the int and boolean getters.
        return SeComPrefs.getStringPref(context, context.getString(R.string.pref_my_status_key));
    }

    @Override
    public boolean get_CS_PREF_COMPOSING_KEY()
    {
        return SeComPrefs.getBooleanPrefOr(context, context.getString(R.string.pref_composing_key),
                context.getResources().getBoolean(R.bool.pref_composing_default));
    }

    @Override
    public boolean get_CS_PREF_DISPLAYED_KEY()
    {
        return SeComPrefs.getBooleanPrefOr(context,
                context.getString(R.string.pref_displayed_key),
                context.getResources().getBoolean(R.bool.pref_displayed_default));
    }

    @Override
    public int get_CS_PREF_MAXDATA_3G_KEY()
    {
        return SeComPrefs.getIntPrefOr(context,
                context.getString(R.string.pref_maxdata_3g_key),
                context.getResources().getInteger(R.integer.pref_maxdata_3g_default));
    }

    @Override
    public int get_CS_PREF_MAXDATA_WIFI_KEY()
    {
        return SeComPrefs.getIntPrefOr(context,
                context.getString(R.string.pref_maxdata_wifi_key),
                context.getResources().getInteger(R.integer.pref_maxdata_wifi_default));
    }

    @Override
    public boolean get_AUTOMATIC_RESEND()
    {
        return SeComPrefs.getBooleanPrefOr(context, context.getString(R.string.pref_automatic_resend_key),
                context.getResources().getBoolean(R.bool.pref_automatic_resend_default));
    }

    @Override
    public int get_CS_PREF_COMPRESS_VIDEO_KEY()
    {
        return SeComPrefs.getIntPrefOr(context,
                context.getString(R.string.pref_video_compress_key),
                context.getResources().getInteger(R.integer.pref_video_compress_default));
    }

    @Override
    public long get_CS_LAST_MESSAGE_ID()
    {
        // Read through the dedicated last-id accessor of SeComPrefs rather than through a named
        // key.
        return SeComPrefs.getLastId(context);
    }

    @Override
    public String get_PREF_STRING(String key)
    {
        // These generic accessors use the key as given, with no resource lookup, so callers must
        // pass the exact stored name.
        return SeComPrefs.getStringPref(context, key);
    }

    @Override
    public void set_PREF_STRING(String key, String value)
    {
        SeComPrefs.setStringPref(context, key, value);
    }

    @Override
    public boolean get_CS_PREF_ONLINE_KEY()
    {
        return SeComPrefs.getBooleanPrefOr(context, context.getString(R.string.pref_online_key),
                context.getResources().getBoolean(R.bool.pref_online_default));
    }

    @Override
    public long get_CS_LAST_NOT_REG_NOTIFY()
    {
        // Literal keys with 0 as the default, so an unset value reads as 0.
        return SeComPrefs.getLongPrefOr(context, "last_not_reg_notify", 0L);
    }

    @Override
    public long get_CS_LAST_AUTO_ADMIN_CHECK()
    {
        return SeComPrefs.getLongPrefOr(context, "last_auto_admin_check", 0L);
    }


    @Override
    public int get_PREF_CINT(String key)
    {
        return SeComPrefs.getIntPref(context, key);
    }

    @Override
    public void set_PREF_CINT(String key, int value)
    {
        SeComPrefs.setIntPref(context, key, value);
    }

    @Override
    public long get_PREF_CULONG(String key)
    {
        return SeComPrefs.getLongPref(context, key);
    }

    @Override
    public void set_PREF_CULONG(String key, long value)
    {
        SeComPrefs.setLongPref(context, key, value);
    }

    @Override
    public void set_CS_PREF_PORT_KEY(int value)
    {
        AppLog.debug("set_CS_PREF_PORT_KEY", String.valueOf(value));
        // Stores the value as its decimal text; for example, 8080 is written as "8080".
        SeComPrefs.setStringPref(context,
                context.getString(R.string.pref_port_key), String.valueOf(value));
    }

    @Override
    public void set_CS_LAST_NOT_REG_NOTIFY(long value)
    {
        SeComPrefs.setLongPref(context, "last_not_reg_notify", value);
    }

    @Override
    public void set_CS_LAST_AUTO_ADMIN_CHECK(long value)
    {
        SeComPrefs.setLongPref(context, "last_auto_admin_check", value);
    }

    @Override
    public void set_CS_MY_PIC_KEY(String value)
    {
        SeComPrefs.setStringPref(context,
                context.getString(R.string.pref_my_pic_key), value);
    }

    @Override
    public void set_CS_MY_STATUS_KEY(String value)
    {
        SeComPrefs.setStringPref(context,
                context.getString(R.string.pref_my_status_key), value);

    }

    @Override
    public void set_CS_LAST_MESSAGE_ID(long value)
    {
        // Keeps only the last six decimal digits before narrowing to int, so 12345678 is stored as
        // 345678. Java's % keeps the sign, so -1234567 becomes -234567.
        SeComPrefs.setLastId(context, (int) (value % 1000000L));
    }

    @Override
    public boolean isMobilisec()
    {
        return SeComResources.isWhitelabelWillow(context);
    }

    @Override
    public boolean isHavelland()
    {
        return SeComResources.isWhitelabelCedar(context);
    }

    @Override
    public boolean isSpecialEdition()
    {
        // True when either edition check holds; the second check is the same one isMobilisec uses.
        return SeComResources.isOak(context) || SeComResources.isWhitelabelWillow(context);
    }

    @Override
    public String getPhonenumber()
    {
        // The phone number is read from the stored username.
        return SeComPrefs.getUsername(context);
    }

    @Override
    public long getSpecialEditionID()
    {
        return SeComResources.getSpecialEditionId(context);
    }

    @Override
    public IDataStorage getKeyPairDataStorage()
    {
        // Each call returns a new wrapper over the same preference key, so all wrappers share one
        // stored value.
        return new IDataStorage()
        {

            @Override public boolean hasDataReady()
            {
                // Counts as ready as soon as the key exists; the stored bytes are not checked.
                return SeComPrefs.hasPref(context, context.getString(R.string.syvolio_key_pair_key));
            }

            @Override public byte[] readData()
            {
                return SeComPrefs.getBytesPref(context, context.getString(R.string.syvolio_key_pair_key));
            }

            @Override public boolean writeData(byte[] data)
            {
                // Any exception while storing is logged and reported as false; otherwise the
                // method returns true.
                try
                {
                    SeComPrefs.setBytesPref(null, context.getString(R.string.syvolio_key_pair_key), data);
                }
                catch (Exception e)
                {
                    AppLog.error("IPreferences", "IDataStorage", e);
                    return false;
                }
                return true;
            }
        };
    }
}
