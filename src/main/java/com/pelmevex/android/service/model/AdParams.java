package com.pelmevex.android.service.model;

import java.util.LinkedHashMap;

/**
 * Additional ad-call params for one device type, name to value, in the order they were read.
 */
public class AdParams extends LinkedHashMap<String, String>
{
}
