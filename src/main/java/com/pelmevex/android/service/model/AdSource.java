/*
 * Base model for an ad source. It holds a source type, an optional template id and an optional
 * order, and copies them to and from JSON under source_type, template_id and source_order.
 * Subclasses extend readJson and fillJson and call these versions first. toJson and toString both
 * go through fillJson. The shared orderComparator sorts sources so the highest order comes first.
 */
package com.pelmevex.android.service.model;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

public abstract class AdSource implements Serializable
{
    private Long templateId;

    private String sourceType;

    /**
     * Boxed so that a missing source_order can be told apart from a real one. getSourceOrder
     * reports it as 0, and fillJson then leaves the key out.
     */
    private Long sourceOrder;

    public AdSource()
    {

    }

    public AdSource(final String sourceType)
    {
        this.sourceType = sourceType;
    }

    public Long getTemplateId()
    {
        return this.templateId;
    }

    public String getSourceType()
    {
        return this.sourceType;
    }
    
    public long getSourceOrder()
    {
    	return this.sourceOrder == null ? 0 : this.sourceOrder;
    }

    public void fillJson(final JSONObject json)
    {
        try
        {
            json.put("source_type", this.sourceType);

            if (this.templateId != null)
            {
                json.put("template_id", this.templateId);
            }
            
            if (this.sourceOrder != null)
            {
            	json.put("source_order", this.sourceOrder);
            }
        }
        catch (final Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public void readJson(final JSONObject json)
    {
        // source_type is required, so a missing key throws here before the optional keys are read.
        // The other two fields keep their old values when their keys are absent.
        try
        {
            this.sourceType = json.getString("source_type");

            if (json.has("template_id"))
            {
                this.templateId = json.getLong("template_id");
            }
            
            if (json.has("source_order"))
            {
            	this.sourceOrder = json.getLong("source_order");
            }
        }
        catch (final Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        fillJson(json);
        return json;
    }

    @Override
    public String toString()
    {
        String s = "<invalid json>";

        try
        {
            s = this.toJson().toString();
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final Exception e)

        {
            // toJson passes on a JSONException unchecked.
            // this is a little weird.
            // it means that there isn't a way to fill the json
            // for this object. 
        }

        return s;
    }

    /**
     * Sorts in descending order. For orders 1 and 3, compare returns 3 - 1 = 2, so the order-3
     * source goes first. A source without an order counts as 0.
     */
    public static Comparator<AdSource> orderComparator = new Comparator<AdSource>()
	{
		@Override
		public int compare(AdSource left, AdSource right)
		{
			return compareSources(left, right);
		}

		public int compareSources(AdSource left, AdSource right)
		{
			long leftOrder = left.getSourceOrder();
			long rightOrder = right.getSourceOrder();
			return (int) rightOrder - (int) leftOrder;
		}

	};

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
