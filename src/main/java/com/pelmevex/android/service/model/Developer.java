/*
 * Holds a developer's id, name and code, read from and written to JSON under the same three keys;
 * only the code has a getter.
 */
package com.pelmevex.android.service.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Developer implements Serializable
{
    private String id;

    private String name;

    private String code;

    public String getCode()
    {
        return this.code;
    }

    public void readJson(final JSONObject json)
    {
        try
        {
            // All three keys are required. A missing one throws unchecked through sneakyThrow and
            // leaves the fields already read in place.
            this.id = json.getString("id");
            this.name = json.getString("name");
            this.code = json.getString("code");
        }
        catch (final Throwable err)
        {
            throw sneakyThrow(err);
        }
    }

    public void fillJson(final JSONObject json)
    {
        try
        {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("code", this.code);
        }
        catch (final Throwable err)
        {
            throw sneakyThrow(err);
        }
    }

    public JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        this.fillJson(json);
        return json;
    }

    @Override
    public String toString()
    {
        return null;
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // The declared return type lets callers write throw sneakyThrow(err), so the compiler
        // treats the catch block as ending; the method itself never returns.
        throw (T) thrown;
    }
}
