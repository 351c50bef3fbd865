/*
 * Exit-field click handler: puts ActivityFragment into reschedule mode for the exit time, then
 * opens the date and time pickers through selectDate.
 */
package com.briteria.android.user.ui;

import android.view.View;

class ExitTimeClickListener implements View.OnClickListener
{
    private final ActivityFragment owner;

    ExitTimeClickListener(final ActivityFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.reschedule = true;
        owner.inTime = false;
        owner.selectDate();
    }

}
