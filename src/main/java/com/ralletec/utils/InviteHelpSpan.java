/*
 * A clickable text span that opens InviteHelpInstructionActivity from the stored context when
 * tapped.
 */
package com.ralletec.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralletec.activity.InviteHelpInstructionActivity;

public class InviteHelpSpan extends ClickableSpan
{
     String text;
     Context context;

    public InviteHelpSpan(String text, Context context)
    {
        this.text = text;
        this.context = context;
    }

    @Override
    public void onClick(View widget)
    {
        context.startActivity(new Intent(context,
                InviteHelpInstructionActivity.class));
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // Super is not called, so this replaces the default link colour and underline and the text
        // draws blue without an underline.
        ds.setColor(Color.BLUE);
    }
}
