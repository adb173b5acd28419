package com.selrenix.rest.events;

import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Document;

import java.util.Optional;

/**
 * Customizes the appearance of a calendar.
 */
public interface CalendarOptions
{
    enum ZeroDurationStrategy
    {
        AS_ENTIRE_DAY,
        DISPLAY_FOR_CALENDAR
    }

    Document getDoc();

    /**
     * Empty by default, so no contact restricts which strips are shown.
     */
    default Optional<? extends Contact> getOnlyStripsContainingContact()
    {
        return Optional.empty();
    }

    /**
     * @return Strategy used to handle events with zero duration
     */
    ZeroDurationStrategy getZeroDurationStrategy();

    /**
     * Off by default.
     */
    default boolean createAdditionalEventsForDays()
    {
        return false;
    }
}
