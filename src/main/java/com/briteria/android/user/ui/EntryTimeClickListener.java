/*
 * Entry-field click handler: puts ActivityFragment into reschedule mode for the entry time, then
 * opens the date and time pickers through selectDate.
 */
package com.briteria.android.user.ui;

import android.view.View;

class EntryTimeClickListener implements View.OnClickListener
{
    private final ActivityFragment owner;

    EntryTimeClickListener(final ActivityFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.reschedule = true;
        owner.inTime = true;
        owner.selectDate();
    }

}
