/*
 * Turns a JSON string in "yyyy-MM-dd HH:mm:ss" form into a Date for Gson, mapping an empty string
 * to null.
 */
package com.privirix.passenger.ializer;

import cn.hutool.core.date.DateUtil;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        String date = jsonElement.getAsString();
        // Only an empty string yields null; text in any other form is left to DateUtil.parse to
        // handle.
        return StringUtils.isNotEmpty(date) ? DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss") : null;
    }
}
