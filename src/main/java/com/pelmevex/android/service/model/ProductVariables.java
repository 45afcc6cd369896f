/*
 * Holds one product's variables from an Ad_Variables entry. readJson builds them from a Product
 * name and a Vars array into a map from the product name to a map of variable names and values.
 */
package com.pelmevex.android.service.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductVariables implements Serializable
{

    public HashMap<String, HashMap<String, String>> productVariables;

    public ProductVariables() {

    }

    public ProductVariables(JSONObject jsonIn)
    {
        // RuntimeExceptions propagate. A checked exception, such as a JSONException passed on
        // through sneakyThrow, is printed and leaves the object partly or wholly empty.
        try
        {
            this.readJson(jsonIn);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // readJson passes on a JSONException unchecked
            e.printStackTrace();
        }
    }

    /** JSON PARSE METHODS */
    public void readJson(JSONObject jsonIn)
    {
        try
        {
            // read the Product and variables
            if (jsonIn.has("Product"))
            {
                // Without a Product key nothing is read, and productVariables stays as it was,
                // null for a new object. With one, a new map holds just that product.
                String product = jsonIn.getString("Product");

                productVariables = new HashMap<String, HashMap<String, String>>();
                JSONArray var = jsonIn.getJSONArray("Vars");

                HashMap<String, String> variableMap = new HashMap<String, String>();
                this.getProductVariables().put(product, variableMap);

                // Every object in Vars is merged into one map, and a later key overrides an
                // earlier one; for example, [{a:1},{a:2,b:3}] gives a=2 and b=3.
                for (int i = 0; i < var.length(); i++)
                {
                    JSONObject objectVars = var.getJSONObject(i);
                    Iterator<String> it = objectVars.keys();
                    while (it.hasNext())
                    {
                        String key = it.next();
                        variableMap.put(key, objectVars.getString(key));
                    }

                }

            }

        }
        catch (final Throwable err)
        {
            throw sneakyThrow(err);
        }

    }

    /**
     * @return the productVariables
     */
    public HashMap<String, HashMap<String, String>> getProductVariables()
    {
        return productVariables;
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
