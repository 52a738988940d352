/*
 * Keeps a list of Account objects rebuilt by load() and answers lookups by scanning that list,
 * without querying the provider again. load() queries only the ids, then has each Account load its
 * own row, so a load costs one query for the ids plus one per account.
 */
package com.belrania.cancercare.model;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belrania.cancercare.provider.AccountProvider.Accounts;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads and caches the account information held by the account provider.
 */

public class AccountCollection
{
    /**
     * Returned as is by getAccounts(), so callers share this list and see it cleared and refilled
     * on each load().
     */
    private final List<Account> accounts;
    private final ContentResolver contentResolver;

    public AccountCollection(ContentResolver contentResolver)
    {
        super();
        this.contentResolver = contentResolver;
        accounts = new ArrayList<>();
    }


    public List<Account> getAccounts()
    {
        return accounts;
    }


    public void load()
    {
        // Clearing first means a second load() replaces the list instead of adding duplicates.
        accounts.clear();
        Cursor cursor = null;

        try
        {
            cursor = this.contentResolver.query(Accounts.CONTENT_URI, new String[]
            { Accounts.Column._ID.toString() }, null, null, Accounts.DEFAULT_SORT_ORDER);

            while (cursor.moveToNext())
            {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(Accounts.Column._ID.toString()));
                Account account = new Account(id, contentResolver);
                account.load();
                accounts.add(account);
            }
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }


    /**
     * Returns the first account in sort order whose logged-in flag is set, or null when none is or
     * the list is empty.
     */
    public Account getLoggedInAccount()
    {
        Account account = null;

        for (Account next : accounts)
        {
            if (next.isLoggedIn())
            {
                account = next;
                break;
            }
        }
        return account;
    }


    public Account getFirstActiveAccount()
    {
        Account account = null;

        for (Account candidate : accounts)
        {
            if (candidate.isActive())
            {
                account = candidate;
                break;
            }
        }

        // With no active account the first loaded account is returned, and null only when the list
        // is empty.
        if (account == null && accounts.size() > 0)
        {
            account = accounts.get(0);
        }
        return account;
    }


    /**
     * Matches email case-insensitively; the loop does not stop at a match, so the last matching
     * account is returned, or null when none match.
     */
    public Account getAccount(String email)
    {
        Account account = null;

        for (Account next : accounts)
        {
            if (next.getEmail().equalsIgnoreCase(email))
            {
                account = next;
            }
        }
        return account;
    }
}
