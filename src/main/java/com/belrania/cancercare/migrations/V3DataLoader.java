/*
 * Seeds the database with sample data read from four raw text resources, one row per line: blood
 * tests, blood counts, calendar events and medications. load() runs the steps in a fixed order
 * because the count step reads back the ids of the BLOOD_TEST rows inserted just before it and
 * attaches each counts line to one of those ids. Each step opens its resource and splits each line
 * into fields. It inserts straight through the SQLiteDatabase given to the constructor and wraps
 * any failure in a RuntimeException that stops the load.
 */
package com.belrania.cancercare.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrania.cancercare.R;
import com.belrania.cancercare.blood.BloodComponentFactory;
import com.belrania.cancercare.provider.BloodCountProvider;
import com.belrania.cancercare.provider.BloodTestProvider;
import com.belrania.cancercare.provider.CalendarEventProvider;
import com.belrania.cancercare.provider.MedicationProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class V3DataLoader
{
    /**
     * All inserts and the BLOOD_TEST id query go through this handle; the caller owns it and
     * nothing here closes it.
     */
    private final SQLiteDatabase db;
    /**
     * Used only to open the raw resources and to initialise the blood component factory.
     */
    private final Context context;

    public V3DataLoader(Context context, SQLiteDatabase db)
    {
        super();
        this.context = context;
        this.db = db;
    }

    /**
     * Tests must come before counts: with no BLOOD_TEST rows the count step has no ids to read,
     * and every count would be stored with test id 0.
     */
    public void load()
    {
        loadSampleTests();
        loadSampleCounts();
        loadSampleEvents();
        loadSampleMedications();
    }


    /**
     * Each line is "date,profile id,event id,location"; lines with fewer than four fields are
     * skipped and fields past the fourth are ignored.
     */
    private void loadSampleTests()
    {
        BufferedReader is = null;
        // The pattern is parsed in the default time zone, so "2015-03-01" becomes local midnight
        // of that day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try
        {
            InputStream raw = context.getResources().openRawResource(R.raw.sample_blood_tests);
            is = new BufferedReader(new InputStreamReader(raw));
            String line = null;
            while ( (line = is.readLine()) != null)
            {
                // TextUtils.split takes a regular expression; a comma has no special meaning
                // there, so it splits literally.
                String[] split = TextUtils.split(line, ",");
                if (split.length >= 4)
                {
                    long date;
                    ContentValues values = new ContentValues();

                    // A date field of "today" gives the current time, not midnight, so sample rows
                    // carry the moment the loader ran.
                    if (split[0].equalsIgnoreCase("today"))
                    {
                        date = System.currentTimeMillis();
                    } else if (split[0].startsWith("today-"))
                    {
                        int offset = Integer.parseInt(split[0].substring(new String("today-")
                                .length()));
                        // For "today-3" the substring after the six-character prefix is "3",
                        // giving now minus 3 × 86,400,000 = 259,200,000 ms; a non-numeric suffix
                        // throws NumberFormatException.
                        date = System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * offset);
                    } else
                    {
                        // A date that does not match yyyy-MM-dd throws ParseException, which the
                        // catch below turns into a RuntimeException; rows inserted before it stay
                        // in the table.
                        date = dateFormat.parse(split[0]).getTime();
                    }

                    values.put(BloodTestProvider.Tests.Column.DATE.toString(), date);
                    // Profile, event and location are stored untrimmed, unlike the medication
                    // loader, so spaces around commas end up in the values.
                    values.put(BloodTestProvider.Tests.Column.PROFILE_ID.toString(), split[1]);
                    values.put(BloodTestProvider.Tests.Column.EVENT_ID.toString(), split[2]);
                    values.put(BloodTestProvider.Tests.Column.LOCATION.toString(), split[3]);
                    db.insert("BLOOD_TEST", null, values);
                }
            }
        } catch (Exception e)
        {
            // Checked and unchecked failures alike are rethrown unchecked, so the caller sees one
            // exception type for I/O, parse and number errors.
            throw new RuntimeException(e);
        } finally
        {
            // The reader is closed whether parsing succeeded or not; a failure while closing is
            // also rethrown unchecked.
            try
            {
                if (is != null)
                {
                    is.close();
                }
            } catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * Each line holds the counts of one test as comma-separated "component:value" entries, and is
     * matched with the next BLOOD_TEST id from a cursor over that table.
     */
    private void loadSampleCounts()
    {
        BufferedReader is = null;

        try
        {
            Resources resources = context.getResources();
            InputStream raw = resources.openRawResource(R.raw.sample_blood_counts);
            is = new BufferedReader(new InputStreamReader(raw));
            String line = null;
            int testId = 0;
            // No ORDER BY is given, so the ids come in the order the database returns them, and
            // lines pair with tests in that order.
            Cursor cursor = db.query("BLOOD_TEST", new String[]
            { BloodTestProvider.Tests.Column._ID.toString() }, null, null, null, null, null);
            while ( (line = is.readLine()) != null)
            {
                String[] split = TextUtils.split(line, ",");

                // When the file has more lines than the table has rows, the cursor stops advancing
                // and later lines reuse the last id read, or 0 if the table was empty.
                if (cursor.moveToNext())
                {
                    testId = cursor.getInt(0);
                }

                for (String value : split)
                {
                    String[] component = TextUtils.split(value, ":");

                    // Entries without a colon are skipped; for "WBC:4.5" component[0] is the name
                    // looked up below and component[1] the value stored.
                    if (component.length >= 2)
                    {
                        // The factory is initialised with the context and loaded before
                        // getComponent, which resolves the name in the file to the component id
                        // stored in the count row.
                        BloodComponentFactory.getInstance(context);

                        BloodComponentFactory.load();
                        int componentId = BloodComponentFactory.getComponent(component[0]).getId();
                        ContentValues values = new ContentValues();

                        values.put(BloodCountProvider.Counts.Column.BLOOD_TEST_ID.toString(),
                                testId);

                        values.put(BloodCountProvider.Counts.Column.COMPONENT_ID.toString(),
                                componentId);

                        // The value is stored as the text from the file, without trimming.
                        values.put(BloodCountProvider.Counts.Column.VALUE.toString(), component[1]);
                        db.insert("BLOOD_COUNT", null, values);
                    }
                }
            }

            cursor.close();
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        } finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            } catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * Each line is "date|profile id|type|subject"; using a pipe as the separator lets the subject
     * contain commas, and lines with fewer than four fields are skipped.
     */
    private void loadSampleEvents()
    {
        BufferedReader is = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try
        {
            InputStream raw = context.getResources().openRawResource(R.raw.sample_events);
            is = new BufferedReader(new InputStreamReader(raw));
            String line = null;
            while ( (line = is.readLine()) != null)
            {
                // The pipe is escaped because TextUtils.split treats its separator as a regular
                // expression, where a bare "|" would match the empty string.
                String[] split = TextUtils.split(line, "\\|");
                if (split.length >= 4)
                {
                    long date;
                    ContentValues values = new ContentValues();

                    if (split[0].equalsIgnoreCase("today"))
                    {
                        date = System.currentTimeMillis();
                    } else if (split[0].startsWith("today-"))
                    {
                        int offset = Integer.parseInt(split[0].substring(new String("today-")
                                .length()));
                        date = System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * offset);
                    } else
                    {
                        // Dates follow the same three forms as the test loader: "today", "today-N"
                        // days back, or yyyy-MM-dd.
                        date = dateFormat.parse(split[0]).getTime();
                    }

                    values.put(CalendarEventProvider.Events.Column.DATE.toString(), date);
                    values.put(CalendarEventProvider.Events.Column.PROFILE_ID.toString(), split[1]);
                    values.put(CalendarEventProvider.Events.Column.TYPE.toString(), split[2]);
                    values.put(CalendarEventProvider.Events.Column.SUBJECT.toString(), split[3]);
                    db.insert("CALENDAR_EVENT", null, values);
                }
            }
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        } finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            } catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * Each line has ten comma-separated fields: date, profile id, event id, name, unit, dosage,
     * reason, doctor, pharmacy and finished flag.
     */
    private void loadSampleMedications()
    {
        BufferedReader is = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try
        {
            InputStream raw = context.getResources().openRawResource(R.raw.sample_medications);
            is = new BufferedReader(new InputStreamReader(raw));
            String line = null;
            while ( (line = is.readLine()) != null)
            {
                String[] split = TextUtils.split(line, ",");
                // Lines with fewer than ten fields are skipped, so a medication field can never
                // contain a comma.
                if (split.length >= 10)
                {
                    long date;

                    if (split[0].equalsIgnoreCase("today"))
                    {
                        date = System.currentTimeMillis();
                    } else if (split[0].startsWith("today-"))
                    {
                        int offset = Integer.parseInt(split[0].substring(new String("today-")
                                .length()));

                        date = System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * offset);
                    } else
                    {
                        date = dateFormat.parse(split[0]).getTime();
                    }

                    // Every field after the date is trimmed, so "a, b" and "a,b" store the same
                    // values.
                    ContentValues values = new ContentValues();
                    values.put(MedicationProvider.Medications.Column.DATE.toString(), date);
                    values.put(MedicationProvider.Medications.Column.PROFILE_ID.toString(), split[1]
                            .trim());

                    values.put(MedicationProvider.Medications.Column.EVENT_ID.toString(), split[2]
                            .trim());

                    values.put(MedicationProvider.Medications.Column.NAME.toString(), split[3]
                            .trim());

                    values.put(MedicationProvider.Medications.Column.UNIT.toString(), split[4]
                            .trim());

                    values.put(MedicationProvider.Medications.Column.DOSAGE.toString(), split[5]
                            .trim());

                    values.put(MedicationProvider.Medications.Column.REASON.toString(), split[6]
                            .trim());

                    values.put(MedicationProvider.Medications.Column.DOCTOR.toString(), split[7]
                            .trim());

                    values.put(MedicationProvider.Medications.Column.PHARMACY.toString(), split[8]
                            .trim());

                    values.put(MedicationProvider.Medications.Column.FINISHED.toString(), split[9]
                            .trim());

                    db.insert("MEDICATION", null, values);
                }
            }
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        } finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            } catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
