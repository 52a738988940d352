/*
 * Reads blood component definitions from a raw JSON resource into a static list, then finds them
 * by id or by name. The static fields only get set when getInstance first builds the instance, and
 * load only reads the resource once that has happened. So callers run getInstance(context), then
 * load(), then the lookups. getComponents and getHeaviestComponents do not check for an instance,
 * so they need the same order. Every caller shares one list for the life of the process.
 */
package com.belrania.cancercare.blood;

import android.content.Context;
import android.util.Log;

import com.belrania.cancercare.R;
import com.belrania.cancercare.model.BloodComponent;
import com.belrania.cancercare.tracker.TrackerFieldFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BloodComponentFactory
{
    /**
     * Only the first call to getInstance creates this, and its Context is the one kept in the
     * static field below.
     */
    private static BloodComponentFactory INSTANCE;
    private static Context context;
    /**
     * Starts empty when the constructor runs and is filled only by load. getComponents hands out
     * this list itself, so every caller sees the same objects.
     */
    private static List<BloodComponent> COMPONENTS;

    private BloodComponentFactory(Context context)
    {
        BloodComponentFactory.context = context;
        COMPONENTS = new ArrayList<BloodComponent>();
    }

    /**
     * A context passed in any later call is ignored, because the instance already exists.
     */
    public static BloodComponentFactory getInstance(Context context)
    {
        if (INSTANCE == null)
        {
            INSTANCE = new BloodComponentFactory(context);
        }
        return INSTANCE;
    }

    public static List<BloodComponent> getComponents()
    {
        return COMPONENTS;
    }

    /**
     * Scans the list in resource order and returns the first component with a matching id, or null
     * when no component has that id.
     */
    public static BloodComponent getComponent(int id)
    {
        if (INSTANCE == null) throw new IllegalStateException("INSTANCE");

        BloodComponent thisComponent = null;
        for (BloodComponent component : COMPONENTS)
        {
            if (id == component.getId())
            {
                thisComponent = component;
                break;
            }
        }

        return thisComponent;
    }

    /**
     * case insensitive
     */
    public static BloodComponent getComponent(String name)
    {
        if (INSTANCE == null) throw new IllegalStateException("INSTANCE");

        // Returns the first match in resource order, or null when no name matches.
        BloodComponent thisComponent = null;
        for (BloodComponent component : COMPONENTS)
        {
            if (name.equalsIgnoreCase(component.getName()))
            {
                thisComponent = component;
                break;
            }
        }

        return thisComponent;
    }

    public static List<BloodComponent> getHeaviestComponents(int count)
    {
        // Clamps count to the list size. For example, 8 requested from 5 loaded components gives
        // subList(0, 5). The entries are taken in resource order, not sorted by weight here. The
        // result is a view backed by the shared list.
        int listSize = count > COMPONENTS.size() ? COMPONENTS.size() : count;
        return COMPONENTS.subList(0, listSize);
    }

    public static void load()
    {
        if (INSTANCE == null) throw new IllegalStateException("INSTANCE");

        // Skipping the read when the list already has entries keeps repeated load calls from
        // adding duplicates.
        if (COMPONENTS.size() <= 0)
        {
            InputStream inputStream = context.getResources().openRawResource(R.raw.blood_components);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder builder = new StringBuilder();
            String line;
            try
            {
                while ((line = reader.readLine()) != null)
                {
                    // Lines are trimmed, blank lines are dropped, and the rest are joined with no
                    // separator before the whole text is parsed as one JSON array.
                    line = line.trim();

                    if (line.length() > 0)
                    {
                        builder.append(line);
                    }
                }
                reader.close();

                JSONArray jsonArray = new JSONArray(builder.toString());
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each object needs id, name, unit, max, min and weight. A missing key or a
                    // non-integer value throws, and components already added stay in the list.
                    BloodComponent component = new BloodComponent(jsonObject.getInt("id"));
                    component.setName(jsonObject.getString("name"));
                    component.setUnit(jsonObject.getString("unit"));
                    component.setHighValue(jsonObject.getInt("max"));
                    component.setLowValue(jsonObject.getInt("min"));
                    component.setWeight(jsonObject.getInt("weight"));

                    COMPONENTS.add(component);
                }
            }
            catch (Exception e)
            {
                // A parse or read failure is logged and swallowed, so the list may be left empty
                // or only partly filled.
                Log.e(TrackerFieldFactory.class.getName(), "loading blood components:", e);
            }
        }
    }
}
