/*
 * Holds one row of the account provider in memory, writes it back through a ContentResolver, and
 * can be passed between components as a Parcelable. A Status value decides what save() does: NEW
 * inserts and takes the generated id, CHANGED updates, DELETED deletes, and SAVED does nothing.
 * Setters leave the status alone, so callers must set CHANGED themselves before save() writes
 * their edits. load() fills the fields from the provider row with the same id. Booleans are held
 * as 0/1 integers in the provider, the parcel and the JSON.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrania.cancercare.provider.AccountProvider.Accounts;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Parcelable
{

    /**
     * 0 means the account has no provider row yet; insert() replaces it with the id the provider
     * assigns.
     */
    private int id;
    private String email;
    private String password;
    private String salt;
    private boolean autoLogin;
    private long createdDate;
    private boolean loggedIn;
    private boolean active;
    private long loginDate;
    /**
     * Selects the provider operation save() performs; set from the id in the constructor and
     * changed by save(), load() and setStatus().
     */
    private Status status;
    /**
     * Used for every query, insert, update and delete this account performs.
     */
    private ContentResolver contentResolver;
    /**
     * Lets Android rebuild an Account from a parcel through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>()
    {
        @Override
        public Account createFromParcel(Parcel source)
        {
            return new Account(source);
        }


        @Override
        public Account[] newArray(int size)
        {
            return new Account[size];
        }
    };

    public enum Status
    {
        NEW, DELETED, CHANGED, SAVED
    };


    /**
     * An id of 0 marks a new account that save() will insert; any other id is taken to exist
     * already, so save() does nothing until the status is changed.
     */
    public Account(int id, ContentResolver contentResolver)
    {
        super();
        this.id = id;
        this.contentResolver = contentResolver;

        if (id == 0)
        {
            status = Status.NEW;
        } else
        {
            status = Status.SAVED;
        }
    }


    /**
     * Every provider write is chosen here from the status; for example, a new Account(0, resolver)
     * with an email set inserts one row on the first save, and a second save does nothing.
     */
    public void save()
    {

        switch (status)
        {
        case NEW:
            status = Status.SAVED;
            insert();
            break;

        case DELETED:
            // The status stays DELETED, so another save() sends a second delete for the same id.
            delete();
            status = Status.DELETED;
            break;

        case CHANGED:
            update();
            status = Status.SAVED;
            break;

        default:
            break;
        }
    }


    /**
     * Reads the row whose _ID equals this id; if no row matches, the fields keep their values, but
     * the status still becomes SAVED.
     */
    public void load()
    {
        Cursor cursor = null;

        try
        {
            cursor = this.contentResolver.query(Accounts.CONTENT_URI, Accounts.FULL_PROJECTION,
                    new StringBuilder().append(Accounts.Column._ID.toString())
                            .append(" = ?"
                            ).toString(), new String[]
                    { String.valueOf(id) }, Accounts.DEFAULT_SORT_ORDER);

            // Only the first matching row is read.
            if (cursor.moveToNext())
            {
                String email = cursor.getString(cursor.getColumnIndexOrThrow(Accounts.Column.EMAIL
                        .toString()));

                String password = cursor.getString(cursor
                        .getColumnIndexOrThrow(Accounts.Column.PASSWORD.toString()));

                String salt = cursor.getString(cursor.getColumnIndexOrThrow(Accounts.Column.SALT
                        .toString()));

                int autoLogin = cursor.getInt(cursor.getColumnIndexOrThrow(Accounts.Column.AUTO_LOGIN
                        .toString()));

                long createdDate = cursor.getLong(cursor
                        .getColumnIndexOrThrow(Accounts.Column.CREATED_DATE.toString()));

                int loggedIn = cursor.getInt(cursor.getColumnIndexOrThrow(Accounts.Column.LOGGED_IN
                        .toString()));

                long loggedInDate = cursor.getLong(cursor
                        .getColumnIndexOrThrow(Accounts.Column.LOGIN_DATE.toString()));

                int active = cursor.getInt(cursor.getColumnIndexOrThrow(Accounts.Column.ACTIVE
                        .toString()));

                setEmail(email);
                setPassword(password);
                setSalt(salt);
                // Stored integers map to booleans by non-zero, so any value other than 0 counts as
                // true.
                setAutoLogin((autoLogin != 0));
                setCreatedDate(createdDate);
                setLoggedIn(loggedIn != 0);
                setLoginDate(loggedInDate);
                setActive(active != 0);
            }
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        status = Status.SAVED;
    }


    private void update()
    {
        // The row is addressed by appending the id to the content URI, so no selection is needed.
        Uri uri = Uri.withAppendedPath(Accounts.CONTENT_URI, String.valueOf(id));
        ContentValues values = new ContentValues();
        values.put(Accounts.Column.EMAIL.toString(), this.email);
        values.put(Accounts.Column.PASSWORD.toString(), password);
        values.put(Accounts.Column.SALT.toString(), salt);
        values.put(Accounts.Column.AUTO_LOGIN.toString(), autoLogin ? 1 : 0);
        values.put(Accounts.Column.CREATED_DATE.toString(), createdDate);
        values.put(Accounts.Column.LOGGED_IN.toString(), loggedIn ? 1 : 0);
        values.put(Accounts.Column.LOGIN_DATE.toString(), loginDate);
        values.put(Accounts.Column.ACTIVE.toString(), active ? 1 : 0);
        this.contentResolver.update(uri, values, null, null);
    }


    private void delete()
    {
        Uri uri = Uri.withAppendedPath(Accounts.CONTENT_URI, String.valueOf(id));
        this.contentResolver.delete(uri, null, null);
    }


    private void insert()
    {
        ContentValues values = new ContentValues();
        values.put(Accounts.Column.EMAIL.toString(), this.email);
        values.put(Accounts.Column.PASSWORD.toString(), password);
        values.put(Accounts.Column.SALT.toString(), salt);
        values.put(Accounts.Column.AUTO_LOGIN.toString(), autoLogin ? 1 : 0);
        values.put(Accounts.Column.CREATED_DATE.toString(), createdDate);
        values.put(Accounts.Column.LOGGED_IN.toString(), loggedIn ? 1 : 0);
        values.put(Accounts.Column.LOGIN_DATE.toString(), loginDate);
        values.put(Accounts.Column.ACTIVE.toString(), active ? 1 : 0);
        Uri uri = this.contentResolver.insert(Accounts.CONTENT_URI, values);
        // The provider returns the new row's URI; parseId reads its trailing number, which is
        // narrowed to int.
        id = (int) ContentUris.parseId(uri);
    }


    public void setStatus(Status status)
    {
        this.status = status;
    }


    public Status status()
    {
        return status;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * The write order here must match the read order in the private Parcel constructor exactly, or
     * fields would be read into the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(salt);
        dest.writeByte((byte) (autoLogin ? 1 : 0));
        dest.writeLong(createdDate);
        dest.writeByte((byte) (loggedIn ? 1 : 0));
        dest.writeLong(loginDate);
        dest.writeByte((byte) (active ? 1 : 0));
    }


    /**
     * Reads fields in the order writeToParcel wrote them; a byte equal to 1 means true.
     */
    private Account(Parcel source)
    {
        id = source.readInt();
        email = source.readString();
        password = source.readString();
        salt = source.readString();
        autoLogin = source.readByte() == 1;
        createdDate = source.readLong();
        loggedIn = source.readByte() == 1;
        loginDate = source.readLong();
        active = source.readByte() == 1;
    }


    public int getId()
    {
        return id;
    }


    public String getEmail()
    {
        return email;
    }


    public void setEmail(String email)
    {
        this.email = email;
    }


    public boolean isLoggedIn()
    {
        return loggedIn;
    }


    public void setLoggedIn(boolean loggedIn)
    {
        this.loggedIn = loggedIn;
    }


    public boolean isAutoLogin()
    {
        return autoLogin;
    }


    private void setAutoLogin(boolean autoLogin)
    {
        this.autoLogin = autoLogin;
    }


    public String getPassword()
    {
        return password;
    }


    public void setPassword(String password)
    {
        this.password = password;
    }


    public long getCreatedDate()
    {
        return createdDate;
    }


    public void setCreatedDate(long createdDate)
    {
        this.createdDate = createdDate;
    }


    public long getLoginDate()
    {
        return loginDate;
    }


    public void setLoginDate(long loginDate)
    {
        this.loginDate = loginDate;
    }


    public boolean isActive()
    {
        return active;
    }


    public void setActive(boolean active)
    {
        this.active = active;
    }


    /**
     * Copies fields from JSON keys that match the field names; a missing key throws JSONException
     * after the setters before it have already run, and the status is left unchanged.
     */
    public void setContent(JSONObject jsonObject)
            throws JSONException
    {
        setEmail(jsonObject.getString("email"));
        setPassword(jsonObject.getString("password"));
        setSalt(jsonObject.getString("salt"));
        setAutoLogin(jsonObject.getInt("autoLogin") != 0);
        setCreatedDate(jsonObject.getLong("createdDate"));
        setLoggedIn(jsonObject.getInt("loggedIn") != 0);
        setLoginDate(jsonObject.getLong("loginDate"));
        setActive(jsonObject.getInt("active") != 0);
    }


    public String getSalt()
    {
        return salt;
    }


    public void setSalt(String salt)
    {
        this.salt = salt;
    }
}
