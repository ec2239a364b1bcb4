/*
 * Shows one month as a grid of 42 day buttons and highlights the days listed in markedDays.
 * onCreateView restores the year, month and marked days from the arguments Bundle when the fields
 * are empty. It then works out the weekday of day 1 and the month's length, binds the views, and
 * writes the day numbers into the buttons, shifted by that weekday. Last, it gathers the buttons
 * into a list and restyles those whose day is marked. Each step reads state that the step before
 * it sets, so the call order in onCreateView must hold.
 */
package com.ralletec.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lint's ValidFragment check is silenced because the constructor SignActivity calls takes
 * arguments. Its values live in fields and are kept in the arguments Bundle too, from which a
 * fragment that the system re-creates with the empty constructor takes them back.
 */
@SuppressLint("ValidFragment")
public class CalendarFragment extends Fragment
{
	/**
	 * Compared as text against the table in resolveMonthLayout, so a month must be written with
	 * two digits such as "01" to match an entry; any other form goes to the Calendar path through
	 * Integer.parseInt.
	 */
	private String year, month;
	/**
	 * In this class these are only stored and carried through the arguments Bundle at slots 2 and
	 * 3 of "dates".
	 */
	private String extraInfo1, extraInfo2;

	/**
	 * Weekday header labels, given their text from string resources in fillDayLabels.
	 */
	private TextView sundayLabel, mondayLabel, tuesdayLabel, wednesdayLabel;
	private TextView thursdayLabel, fridayLabel, saturdayLabel;
	/**
	 * Hidden or shown by fillDayLabels according to the firstWeekday block that runs; some cases
	 * leave it as the layout sets it.
	 */
	private LinearLayout sixthRow;

	/**
	 * The 42 cells, taken in groups of seven. The button numbered k shows day k minus the offset
	 * firstWeekday % 7, so with firstWeekday 3, day 1 sits in dayButton4.
	 */
	private Button dayButton1, dayButton2, dayButton3, dayButton4, dayButton5,
			dayButton6, dayButton7, dayButton8, dayButton9, dayButton10,
			dayButton11, dayButton12, dayButton13, dayButton14, dayButton15,
			dayButton16, dayButton17, dayButton18, dayButton19, dayButton20,
			dayButton21;
	private Button dayButton22, dayButton23, dayButton24, dayButton25,
			dayButton26, dayButton27, dayButton28, dayButton29, dayButton30,
			dayButton31, dayButton32, dayButton33, dayButton34, dayButton35,
			dayButton36, dayButton37, dayButton38, dayButton39, dayButton40,
			dayButton41, dayButton42;

	/**
	 * Trimmed button texts, captured by collectButtonTexts after fillDayLabels has written the
	 * days.
	 */
	private String dayText1, dayText2, dayText3, dayText4, dayText5, dayText6,
			dayText7, dayText8, dayText9, dayText10, dayText11, dayText12,
			dayText13, dayText14, dayText15, dayText16, dayText17, dayText18,
			dayText19, dayText20, dayText21;
	private String dayText22, dayText23, dayText24, dayText25, dayText26,
			dayText27, dayText28, dayText29, dayText30, dayText31, dayText32,
			dayText33, dayText34, dayText35, dayText36, dayText37, dayText38,
			dayText39, dayText40, dayText41, dayText42;

	/**
	 * Rebuilt by collectButtonTexts, in button order 1 to 42; markDays walks dayButtons, so both
	 * are null until collectButtonTexts has run.
	 */
	private ArrayList<String> dayTexts;
	private ArrayList<Button> dayButtons;

	/**
	 * Receives each button that markDays restyles; markDays only adds to it and never clears it.
	 */
	private ArrayList<Button> highlightedButtons = new ArrayList<>();
	/**
	 * Day numbers as two-digit strings, such as "05" or "17". The empty list set here is replaced
	 * by the constructor argument or by the list read back from the Bundle.
	 */
	private ArrayList<String> markedDays = new ArrayList<>();
	
	/**
	 * 28 to 31, set by resolveMonthLayout. fillDayLabels uses it both to blank the labels past the
	 * month's end and to pick each block's tail branch.
	 */
	public int daysInMonth;
	/**
	 * Weekday of day 1, Monday 1 to Sunday 7. It selects the one block in fillDayLabels that
	 * places the days.
	 */
	private int firstWeekday;

	/**
	 * Built in bindViews.
	 */
	private Animation rotateAnimation;

	// Index 11 holds day "1", index 41 holds day "31"
	private String[] dayLabels = { "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
			"12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22",
			"23", "24", "25", "26", "27", "28", "29", "30", "31" };
	private String[] unusedLabels = { "b", "b" };

	private static final int colorYellow = Color.parseColor("#ffffe100");
	/**
	 * Text color given to marked day buttons in markDays.
	 */
	private static final int colorDarkGray = Color.parseColor("#ff333333");
	private static final int colorWhite = Color.parseColor("#ffffffff");

	/**
	 * Keeps the values in fields for immediate use and copies them into the arguments Bundle. The
	 * "dates" array order is year, month, extraInfo1, extraInfo2; onCreateView reads it back by
	 * those same indices, so the two must change together.
	 */
	public CalendarFragment(String year, String month, String extraInfo1,
			String extraInfo2, ArrayList<String> markedDays)
	{
		this.year = year;
		this.month = month;
		this.extraInfo1 = extraInfo1;
		this.extraInfo2 = extraInfo2;
		this.markedDays = markedDays;
		Bundle arguments = new Bundle();
		arguments.putStringArray("dates", new String[] { year, month, extraInfo1, extraInfo2 });
		arguments.putStringArrayList("markedDays", markedDays);
		setArguments(arguments);
	}

	/**
	 * Leaves year null, which onCreateView takes as the sign to reload every field from the
	 * arguments Bundle.
	 */
	public CalendarFragment()
	{
	}

	/**
	 * Walks dayButtons in grid order and compares each button's shown day, padded to two digits,
	 * with markedDays. Matching buttons get the calendar drawable and dark gray text and are added
	 * to highlightedButtons. It needs collectButtonTexts to have filled dayButtons, and markedDays
	 * must hold a list by now.
	 */
	private void markDays()
	{
		String buttonText;

		for (int j = 0; j < dayButtons.size(); j++)
		{
			Button auxButton = dayButtons.get(j);
			buttonText = auxButton.getText().toString().trim();

			// Single-digit days are padded so they compare equal to two-digit entries: a button
			// showing "7" is checked as "07". Texts "10" to "31" and empty text pass through
			// unchanged.
			if (buttonText.equals("1"))
				buttonText = "01";
			if (buttonText.equals("2"))
				buttonText = "02";
			if (buttonText.equals("3"))
				buttonText = "03";
			if (buttonText.equals("4"))
				buttonText = "04";
			if (buttonText.equals("5"))
				buttonText = "05";
			if (buttonText.equals("6"))
				buttonText = "06";
			if (buttonText.equals("7"))
				buttonText = "07";
			if (buttonText.equals("8"))
				buttonText = "08";
			if (buttonText.equals("9"))
				buttonText = "09";

			// Empty cells, such as those given a blanked dayLabels entry past the month's end,
			// stop taking clicks. The padding above never touches empty text, so it cannot be
			// marked as a day.
			if (buttonText.length() == 0)
				auxButton.setClickable(false);

			// List.contains compares by equals, so "7" in markedDays would match nothing, because
			// the button text has become "07". Example: with markedDays ["03", "17"], the buttons
			// showing 3 and 17 are restyled and stored.
			if (markedDays.contains(buttonText))
			{
				highlightedButtons.add(auxButton);
				auxButton.setBackgroundResource(R.drawable.icon_calendar_tb);
				auxButton.setTextColor(colorDarkGray);
			}
		}
	}

	/**
	 * Looks up every header label, the sixth row and the 42 buttons in the inflated view. This
	 * must run before fillDayLabels and collectButtonTexts, which dereference these fields.
	 */
	private void bindViews(View view)
	{
		// The Sunday field is bound to sign_txt7, while Monday to Saturday come from sign_txt1 to
		// sign_txt6.
		sundayLabel = (TextView) view.findViewById(R.id.sign_txt7);
		mondayLabel = (TextView) view.findViewById(R.id.sign_txt1);
		tuesdayLabel = (TextView) view.findViewById(R.id.sign_txt2);
		wednesdayLabel = (TextView) view.findViewById(R.id.sign_txt3);
		thursdayLabel = (TextView) view.findViewById(R.id.sign_txt4);
		fridayLabel = (TextView) view.findViewById(R.id.sign_txt5);
		saturdayLabel = (TextView) view.findViewById(R.id.sign_txt6);
		sixthRow = (LinearLayout) view.findViewById(R.id.linear6);

		// Each field dayButtonN is bound to id sign_btnN. The fixed button runs in fillDayLabels
		// and the list order in collectButtonTexts both rely on this one-to-one numbering.
		dayButton1 = (Button) view.findViewById(R.id.sign_btn1);
		dayButton2 = (Button) view.findViewById(R.id.sign_btn2);
		dayButton3 = (Button) view.findViewById(R.id.sign_btn3);
		dayButton4 = (Button) view.findViewById(R.id.sign_btn4);
		dayButton5 = (Button) view.findViewById(R.id.sign_btn5);
		dayButton6 = (Button) view.findViewById(R.id.sign_btn6);
		dayButton7 = (Button) view.findViewById(R.id.sign_btn7);

		dayButton8 = (Button) view.findViewById(R.id.sign_btn8);
		dayButton9 = (Button) view.findViewById(R.id.sign_btn9);
		dayButton10 = (Button) view.findViewById(R.id.sign_btn10);
		dayButton11 = (Button) view.findViewById(R.id.sign_btn11);
		dayButton12 = (Button) view.findViewById(R.id.sign_btn12);
		dayButton13 = (Button) view.findViewById(R.id.sign_btn13);
		dayButton14 = (Button) view.findViewById(R.id.sign_btn14);

		dayButton15 = (Button) view.findViewById(R.id.sign_btn15);
		dayButton16 = (Button) view.findViewById(R.id.sign_btn16);
		dayButton17 = (Button) view.findViewById(R.id.sign_btn17);
		dayButton18 = (Button) view.findViewById(R.id.sign_btn18);
		dayButton19 = (Button) view.findViewById(R.id.sign_btn19);
		dayButton20 = (Button) view.findViewById(R.id.sign_btn20);
		dayButton21 = (Button) view.findViewById(R.id.sign_btn21);

		dayButton22 = (Button) view.findViewById(R.id.sign_btn22);
		dayButton23 = (Button) view.findViewById(R.id.sign_btn23);
		dayButton24 = (Button) view.findViewById(R.id.sign_btn24);
		dayButton25 = (Button) view.findViewById(R.id.sign_btn25);
		dayButton26 = (Button) view.findViewById(R.id.sign_btn26);
		dayButton27 = (Button) view.findViewById(R.id.sign_btn27);
		dayButton28 = (Button) view.findViewById(R.id.sign_btn28);

		dayButton29 = (Button) view.findViewById(R.id.sign_btn29);
		dayButton30 = (Button) view.findViewById(R.id.sign_btn30);
		dayButton31 = (Button) view.findViewById(R.id.sign_btn31);
		dayButton32 = (Button) view.findViewById(R.id.sign_btn32);
		dayButton33 = (Button) view.findViewById(R.id.sign_btn33);
		dayButton34 = (Button) view.findViewById(R.id.sign_btn34);
		dayButton35 = (Button) view.findViewById(R.id.sign_btn35);

		dayButton36 = (Button) view.findViewById(R.id.sign_btn36);
		dayButton37 = (Button) view.findViewById(R.id.sign_btn37);
		dayButton38 = (Button) view.findViewById(R.id.sign_btn38);
		dayButton39 = (Button) view.findViewById(R.id.sign_btn39);
		dayButton40 = (Button) view.findViewById(R.id.sign_btn40);
		dayButton41 = (Button) view.findViewById(R.id.sign_btn41);
		dayButton42 = (Button) view.findViewById(R.id.sign_btn42);

		// One full turn about the view's own centre (pivot 0.5, 0.5 relative to itself), lasting
		// 2000 ms.
		rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(2000);
	}

	/**
	 * Writes the weekday names, then writes day numbers into the buttons. Day d is taken from
	 * dayLabels[d + 10], and each block shifts the run by firstWeekday % 7 cells. A block writes a
	 * fixed run of days plus a tail chosen by daysInMonth. Buttons that no block writes keep the
	 * text they already have.
	 */
	private void fillDayLabels()
	{
		// Header text comes from string resources, so the shown names follow the app's locale
		// resources.
		sundayLabel.setText(R.string.sunday);
		mondayLabel.setText(R.string.monday);
		tuesdayLabel.setText(R.string.tuesday);
		wednesdayLabel.setText(R.string.wednesday);
		thursdayLabel.setText(R.string.thursday);
		fridayLabel.setText(R.string.friday);
		saturdayLabel.setText(R.string.saturday);

		// firstWeekday 7 is offset 0, so day d goes to button d. Day 30 lands in button30, five
		// rows of seven hold the month, and the sixth row is hidden. These are separate if blocks,
		// but only one runs because firstWeekday holds one value. A value outside 1 to 7 writes no
		// day at all. Each block writes its fixed run of days whatever daysInMonth is, so the days
		// past the month's end are blanked in dayLabels first.
		for (int day = daysInMonth + 1; day <= 31; day++)
			dayLabels[day + 10] = "";
		if (firstWeekday == 7)
		{
			dayButton1.setText(dayLabels[11]);
			dayButton2.setText(dayLabels[12]);
			dayButton3.setText(dayLabels[13]);
			dayButton4.setText(dayLabels[14]);
			dayButton5.setText(dayLabels[15]);
			dayButton6.setText(dayLabels[16]);
			dayButton7.setText(dayLabels[17]);

			dayButton8.setText(dayLabels[18]);
			dayButton9.setText(dayLabels[19]);
			dayButton10.setText(dayLabels[20]);
			dayButton11.setText(dayLabels[21]);
			dayButton12.setText(dayLabels[22]);
			dayButton13.setText(dayLabels[23]);
			dayButton14.setText(dayLabels[24]);

			dayButton15.setText(dayLabels[25]);
			dayButton16.setText(dayLabels[26]);
			dayButton17.setText(dayLabels[27]);
			dayButton18.setText(dayLabels[28]);
			dayButton19.setText(dayLabels[29]);
			dayButton20.setText(dayLabels[30]);
			dayButton21.setText(dayLabels[31]);

			dayButton22.setText(dayLabels[32]);
			dayButton23.setText(dayLabels[33]);
			dayButton24.setText(dayLabels[34]);
			dayButton25.setText(dayLabels[35]);
			dayButton26.setText(dayLabels[36]);
			dayButton27.setText(dayLabels[37]);
			dayButton28.setText(dayLabels[38]);

			dayButton29.setText(dayLabels[39]);
			dayButton30.setText(dayLabels[40]);

			// Ocultar sexta fila porque no hay mas dias
			sixthRow.setVisibility(View.GONE);

			// Si tiene 30 dias, ocultar el dia 31 restante
			if (daysInMonth == 30)
			{

			}
			else if (daysInMonth == 31)
			{
				// Si tiene 31 dias, mostrar el dia 31 restante
				dayButton31.setText(dayLabels[41]);
			}
		}
		// Offset 1: day d goes to button d + 1, and the fixed run is days 1 to 29 in dayButton2 to
		// dayButton30. For 2016-02 (29 days), the run ends at day 29 in dayButton30 and neither
		// tail branch runs. A 28-day month shows a blank there, because dayLabels[39] was cleared.
		if (firstWeekday == 1)
		{
			dayButton2.setText(dayLabels[11]);
			dayButton3.setText(dayLabels[12]);
			dayButton4.setText(dayLabels[13]);
			dayButton5.setText(dayLabels[14]);
			dayButton6.setText(dayLabels[15]);
			dayButton7.setText(dayLabels[16]);

			dayButton8.setText(dayLabels[17]);
			dayButton9.setText(dayLabels[18]);
			dayButton10.setText(dayLabels[19]);
			dayButton11.setText(dayLabels[20]);
			dayButton12.setText(dayLabels[21]);
			dayButton13.setText(dayLabels[22]);
			dayButton14.setText(dayLabels[23]);

			dayButton15.setText(dayLabels[24]);
			dayButton16.setText(dayLabels[25]);
			dayButton17.setText(dayLabels[26]);
			dayButton18.setText(dayLabels[27]);
			dayButton19.setText(dayLabels[28]);
			dayButton20.setText(dayLabels[29]);
			dayButton21.setText(dayLabels[30]);

			dayButton22.setText(dayLabels[31]);
			dayButton23.setText(dayLabels[32]);
			dayButton24.setText(dayLabels[33]);
			dayButton25.setText(dayLabels[34]);
			dayButton26.setText(dayLabels[35]);
			dayButton27.setText(dayLabels[36]);
			dayButton28.setText(dayLabels[37]);

			dayButton29.setText(dayLabels[38]);
			dayButton30.setText(dayLabels[39]);

			// Ocultar sexta fila porque no hay mas dias
			sixthRow.setVisibility(View.GONE);

			// Si tiene 30 dias, ocultar el dia 31 restante
			if (daysInMonth == 30)
			{
				// Both branches write day 30 into dayButton31; the 31-day branch also puts day 31
				// in dayButton32.
				dayButton31.setText(dayLabels[40]);
			}
			else if (daysInMonth == 31)
			{
				// Si tiene 31 dias, mostrar el dia 31 restante
				dayButton31.setText(dayLabels[40]);
				dayButton32.setText(dayLabels[41]);
			}
		}
		// Offset 2: the fixed run is days 1 to 30 in dayButton3 to dayButton32. For 2015-12 (31
		// days), day 31 lands in dayButton33. Shorter months rely on the blanked labels 39 and 40
		// to empty the last cells of the run.
		if (firstWeekday == 2)
		{
			dayButton3.setText(dayLabels[11]);
			dayButton4.setText(dayLabels[12]);
			dayButton5.setText(dayLabels[13]);
			dayButton6.setText(dayLabels[14]);
			dayButton7.setText(dayLabels[15]);

			dayButton8.setText(dayLabels[16]);
			dayButton9.setText(dayLabels[17]);
			dayButton10.setText(dayLabels[18]);
			dayButton11.setText(dayLabels[19]);
			dayButton12.setText(dayLabels[20]);
			dayButton13.setText(dayLabels[21]);
			dayButton14.setText(dayLabels[22]);

			dayButton15.setText(dayLabels[23]);
			dayButton16.setText(dayLabels[24]);
			dayButton17.setText(dayLabels[25]);
			dayButton18.setText(dayLabels[26]);
			dayButton19.setText(dayLabels[27]);
			dayButton20.setText(dayLabels[28]);
			dayButton21.setText(dayLabels[29]);

			dayButton22.setText(dayLabels[30]);
			dayButton23.setText(dayLabels[31]);
			dayButton24.setText(dayLabels[32]);
			dayButton25.setText(dayLabels[33]);
			dayButton26.setText(dayLabels[34]);
			dayButton27.setText(dayLabels[35]);
			dayButton28.setText(dayLabels[36]);

			dayButton29.setText(dayLabels[37]);
			dayButton30.setText(dayLabels[38]);
			dayButton31.setText(dayLabels[39]);
			dayButton32.setText(dayLabels[40]);

			// Ocultar sexta fila porque no hay mas dias
			sixthRow.setVisibility(View.GONE);

			// Si tiene 30 dias, ocultar el dia 31 restante
			if (daysInMonth == 30)
			{

			}
			else if (daysInMonth == 31)
			{
				// Si tiene 31 dias, mostrar el dia 31 restante
				dayButton33.setText(dayLabels[41]);
			}
		}
		// Offset 3: the fixed run is days 1 to 28 in dayButton4 to dayButton31. For 2016-06 (30
		// days), the first tail branch adds day 29 in dayButton32 and day 30 in dayButton33.
		if (firstWeekday == 3)
		{
			dayButton4.setText(dayLabels[11]);
			dayButton5.setText(dayLabels[12]);
			dayButton6.setText(dayLabels[13]);
			dayButton7.setText(dayLabels[14]);

			dayButton8.setText(dayLabels[15]);
			dayButton9.setText(dayLabels[16]);
			dayButton10.setText(dayLabels[17]);
			dayButton11.setText(dayLabels[18]);
			dayButton12.setText(dayLabels[19]);
			dayButton13.setText(dayLabels[20]);
			dayButton14.setText(dayLabels[21]);

			dayButton15.setText(dayLabels[22]);
			dayButton16.setText(dayLabels[23]);
			dayButton17.setText(dayLabels[24]);
			dayButton18.setText(dayLabels[25]);
			dayButton19.setText(dayLabels[26]);
			dayButton20.setText(dayLabels[27]);
			dayButton21.setText(dayLabels[28]);

			dayButton22.setText(dayLabels[29]);
			dayButton23.setText(dayLabels[30]);
			dayButton24.setText(dayLabels[31]);
			dayButton25.setText(dayLabels[32]);
			dayButton26.setText(dayLabels[33]);
			dayButton27.setText(dayLabels[34]);
			dayButton28.setText(dayLabels[35]);

			dayButton29.setText(dayLabels[36]);
			dayButton30.setText(dayLabels[37]);
			dayButton31.setText(dayLabels[38]);

			// Ocultar sexta fila porque no hay mas dias
			sixthRow.setVisibility(View.GONE);

			// Si tiene 30 dias, ocultar el dia 31 restante
			if (daysInMonth == 29 || daysInMonth == 30)
			{
				// At this offset the fixed run stops at day 28 in button31, so 29 and 30 are
				// written only inside the 29, 30 and 31 branches. A 28-day month, such as 2017-02
				// above, ends at day 28 in button31.
				dayButton32.setText(dayLabels[39]);
				// In a 29-day month, dayLabels[40] has been blanked, so this cell is written
				// empty.
				dayButton33.setText(dayLabels[40]);
			}
			else if (daysInMonth == 31)
			{
				// Si tiene 31 dias, mostrar el dia 31 restante
				dayButton32.setText(dayLabels[39]);
				dayButton33.setText(dayLabels[40]);
				dayButton34.setText(dayLabels[41]);
			}
		}
		// Offset 4: the fixed run is days 1 to 28 in dayButton5 to dayButton32. For 2015-10 (31
		// days), the last branch adds days 29 to 31 in dayButton33 to dayButton35. For 2018-02 (28
		// days), neither tail branch runs, and the month ends in dayButton32.
		if (firstWeekday == 4)
		{
			dayButton5.setText(dayLabels[11]);
			dayButton6.setText(dayLabels[12]);
			dayButton7.setText(dayLabels[13]);

			dayButton8.setText(dayLabels[14]);
			dayButton9.setText(dayLabels[15]);
			dayButton10.setText(dayLabels[16]);
			dayButton11.setText(dayLabels[17]);
			dayButton12.setText(dayLabels[18]);
			dayButton13.setText(dayLabels[19]);
			dayButton14.setText(dayLabels[20]);

			dayButton15.setText(dayLabels[21]);
			dayButton16.setText(dayLabels[22]);
			dayButton17.setText(dayLabels[23]);
			dayButton18.setText(dayLabels[24]);
			dayButton19.setText(dayLabels[25]);
			dayButton20.setText(dayLabels[26]);
			dayButton21.setText(dayLabels[27]);

			dayButton22.setText(dayLabels[28]);
			dayButton23.setText(dayLabels[29]);
			dayButton24.setText(dayLabels[30]);
			dayButton25.setText(dayLabels[31]);
			dayButton26.setText(dayLabels[32]);
			dayButton27.setText(dayLabels[33]);
			dayButton28.setText(dayLabels[34]);

			dayButton29.setText(dayLabels[35]);
			dayButton30.setText(dayLabels[36]);
			dayButton31.setText(dayLabels[37]);
			dayButton32.setText(dayLabels[38]);

			// Ocultar sexta fila porque no hay mas dias
			sixthRow.setVisibility(View.GONE);

			// Si tiene 30 dias, ocultar el dia 31 restante
			if (daysInMonth == 29 || daysInMonth == 30)
			{
				// Day 29 and day 30 (or a blank when the month has 29 days) fill the cells that
				// follow dayButton32.
				dayButton33.setText(dayLabels[39]);
				dayButton34.setText(dayLabels[40]);
			}
			else if (daysInMonth == 31)
			{
				// Si tiene 31 dias, mostrar el dia 31 restante
				dayButton33.setText(dayLabels[39]);
				dayButton34.setText(dayLabels[40]);
				dayButton35.setText(dayLabels[41]);
			}
		}
		// Offset 5: the fixed run is days 1 to 30 in dayButton6 to dayButton35, so only day 31
		// goes past dayButton35. For months of 28 or 29 days, neither branch below runs, and
		// sixthRow keeps the visibility the layout gives it.
		if (firstWeekday == 5)
		{
			dayButton6.setText(dayLabels[11]);
			dayButton7.setText(dayLabels[12]);

			dayButton8.setText(dayLabels[13]);
			dayButton9.setText(dayLabels[14]);
			dayButton10.setText(dayLabels[15]);
			dayButton11.setText(dayLabels[16]);
			dayButton12.setText(dayLabels[17]);
			dayButton13.setText(dayLabels[18]);
			dayButton14.setText(dayLabels[19]);

			dayButton15.setText(dayLabels[20]);
			dayButton16.setText(dayLabels[21]);
			dayButton17.setText(dayLabels[22]);
			dayButton18.setText(dayLabels[23]);
			dayButton19.setText(dayLabels[24]);
			dayButton20.setText(dayLabels[25]);
			dayButton21.setText(dayLabels[26]);

			dayButton22.setText(dayLabels[27]);
			dayButton23.setText(dayLabels[28]);
			dayButton24.setText(dayLabels[29]);
			dayButton25.setText(dayLabels[30]);
			dayButton26.setText(dayLabels[31]);
			dayButton27.setText(dayLabels[32]);
			dayButton28.setText(dayLabels[33]);

			dayButton29.setText(dayLabels[34]);
			dayButton30.setText(dayLabels[35]);
			dayButton31.setText(dayLabels[36]);
			dayButton32.setText(dayLabels[37]);
			dayButton33.setText(dayLabels[38]);
			dayButton34.setText(dayLabels[39]);
			dayButton35.setText(dayLabels[40]);

			// Example 2016-04: 30 days, so day 30 fills dayButton35 and the sixth row is hidden.
			if (daysInMonth == 30)
			{
				// Ocultar sexta fila porque no hay mas dias
				sixthRow.setVisibility(View.GONE);
			}
			else if (daysInMonth == 31)
			{
				// Example 2016-01: 31 days, so day 31 goes to dayButton36 and the row is shown
				// explicitly.
				sixthRow.setVisibility(View.VISIBLE);
				dayButton36.setText(dayLabels[41]);
			}
		}
		// Offset 6: the fixed run is days 1 to 30 in dayButton7 to dayButton36, and this block
		// never sets sixthRow's visibility. For 2016-10 (31 days), day 31 lands in dayButton37.
		if (firstWeekday == 6)
		{
			dayButton7.setText(dayLabels[11]);

			dayButton8.setText(dayLabels[12]);
			dayButton9.setText(dayLabels[13]);
			dayButton10.setText(dayLabels[14]);
			dayButton11.setText(dayLabels[15]);
			dayButton12.setText(dayLabels[16]);
			dayButton13.setText(dayLabels[17]);
			dayButton14.setText(dayLabels[18]);

			dayButton15.setText(dayLabels[19]);
			dayButton16.setText(dayLabels[20]);
			dayButton17.setText(dayLabels[21]);
			dayButton18.setText(dayLabels[22]);
			dayButton19.setText(dayLabels[23]);
			dayButton20.setText(dayLabels[24]);
			dayButton21.setText(dayLabels[25]);

			dayButton22.setText(dayLabels[26]);
			dayButton23.setText(dayLabels[27]);
			dayButton24.setText(dayLabels[28]);
			dayButton25.setText(dayLabels[29]);
			dayButton26.setText(dayLabels[30]);
			dayButton27.setText(dayLabels[31]);
			dayButton28.setText(dayLabels[32]);

			dayButton29.setText(dayLabels[33]);
			dayButton30.setText(dayLabels[34]);
			dayButton31.setText(dayLabels[35]);
			dayButton32.setText(dayLabels[36]);
			dayButton33.setText(dayLabels[37]);
			dayButton34.setText(dayLabels[38]);
			dayButton35.setText(dayLabels[39]);
			dayButton36.setText(dayLabels[40]);

			// For a 30-day month such as 2017-04, day 30 is already in dayButton36, so nothing is
			// left to write.
			if (daysInMonth == 30)
			{

			}
			else if (daysInMonth == 31)
			{
				// Si tiene 31 dias, mostrar el dia 31 restante
				dayButton37.setText(dayLabels[41]);
			}
		}
	}

	// Hardcoded first weekday column and day count for 2015-10 to 2018-12; other months are computed
	private void resolveMonthLayout()
	{
		// The first matching pair wins. Matching is exact string equality, so "2016" with "1"
		// misses the table and is computed in the else branch instead.
		if (year.equals("2015") && month.equals("10"))
		{
			firstWeekday = 4;
			daysInMonth = 31;
		}
		else if (year.equals("2015") && month.equals("11"))
		{
			firstWeekday = 7;
			daysInMonth = 30;
		}
		else if (year.equals("2015") && month.equals("12"))
		{
			firstWeekday = 2;
			daysInMonth = 31;
		}
		else if (year.equals("2016") && month.equals("01"))
		{
			firstWeekday = 5;
			daysInMonth = 31;
		}
		else if (year.equals("2016") && month.equals("02"))
		{
			firstWeekday = 1;
			daysInMonth = 29;
		}
		else if (year.equals("2016") && month.equals("03"))
		{
			firstWeekday = 2;
			daysInMonth = 31;
		}
		else if (year.equals("2016") && month.equals("04"))
		{
			firstWeekday = 5;
			daysInMonth = 30;
		}
		else if (year.equals("2016") && month.equals("05"))
		{
			firstWeekday = 7;
			daysInMonth = 31;
		}
		else if (year.equals("2016") && month.equals("06"))
		{
			firstWeekday = 3;
			daysInMonth = 30;
		}
		else if (year.equals("2016") && month.equals("07"))
		{
			firstWeekday = 5;
			daysInMonth = 31;
		}
		else if (year.equals("2016") && month.equals("08"))
		{
			firstWeekday = 1;
			daysInMonth = 31;
		}
		else if (year.equals("2016") && month.equals("09"))
		{
			firstWeekday = 4;
			daysInMonth = 30;
		}
		else if (year.equals("2016") && month.equals("10"))
		{
			firstWeekday = 6;
			daysInMonth = 31;
		}
		else if (year.equals("2016") && month.equals("11"))
		{
			firstWeekday = 2;
			daysInMonth = 30;
		}
		else if (year.equals("2016") && month.equals("12"))
		{
			firstWeekday = 4;
			daysInMonth = 31;
		}
		else if (year.equals("2017") && month.equals("01"))
		{
			firstWeekday = 7;
			daysInMonth = 31;
		}
		else if (year.equals("2017") && month.equals("02"))
		{
			firstWeekday = 3;
			daysInMonth = 28;
		}
		else if (year.equals("2017") && month.equals("03"))
		{
			firstWeekday = 3;
			daysInMonth = 31;
		}
		else if (year.equals("2017") && month.equals("04"))
		{
			firstWeekday = 6;
			daysInMonth = 30;
		}
		else if (year.equals("2017") && month.equals("05"))
		{
			firstWeekday = 1;
			daysInMonth = 31;
		}
		else if (year.equals("2017") && month.equals("06"))
		{
			firstWeekday = 4;
			daysInMonth = 30;
		}
		else if (year.equals("2017") && month.equals("07"))
		{
			firstWeekday = 6;
			daysInMonth = 31;
		}
		else if (year.equals("2017") && month.equals("08"))
		{
			firstWeekday = 2;
			daysInMonth = 31;
		}
		else if (year.equals("2017") && month.equals("09"))
		{
			firstWeekday = 5;
			daysInMonth = 30;
		}
		else if (year.equals("2017") && month.equals("10"))
		{
			firstWeekday = 7;
			daysInMonth = 31;
		}
		else if (year.equals("2017") && month.equals("11"))
		{
			firstWeekday = 3;
			daysInMonth = 30;
		}
		else if (year.equals("2017") && month.equals("12"))
		{
			firstWeekday = 5;
			daysInMonth = 31;
		}
		else if (year.equals("2018") && month.equals("01"))
		{
			firstWeekday = 1;
			daysInMonth = 31;
		}
		else if (year.equals("2018") && month.equals("02"))
		{
			firstWeekday = 4;
			daysInMonth = 28;
		}
		else if (year.equals("2018") && month.equals("03"))
		{
			firstWeekday = 4;
			daysInMonth = 31;
		}
		else if (year.equals("2018") && month.equals("04"))
		{
			firstWeekday = 7;
			daysInMonth = 30;
		}
		else if (year.equals("2018") && month.equals("05"))
		{
			firstWeekday = 2;
			daysInMonth = 31;
		}
		else if (year.equals("2018") && month.equals("06"))
		{
			firstWeekday = 5;
			daysInMonth = 30;
		}
		else if (year.equals("2018") && month.equals("07"))
		{
			firstWeekday = 7;
			daysInMonth = 31;
		}
		else if (year.equals("2018") && month.equals("08"))
		{
			firstWeekday = 3;
			daysInMonth = 31;
		}
		else if (year.equals("2018") && month.equals("09"))
		{
			firstWeekday = 6;
			daysInMonth = 30;
		}
		else if (year.equals("2018") && month.equals("10"))
		{
			firstWeekday = 1;
			daysInMonth = 31;
		}
		else if (year.equals("2018") && month.equals("11"))
		{
			firstWeekday = 4;
			daysInMonth = 30;
		}
		else if (year.equals("2018") && month.equals("12"))
		{
			firstWeekday = 6;
			daysInMonth = 31;
		}
		else
		{
			// Every unlisted month is worked out from the calendar: day 1's weekday, Monday 1 to
			// Sunday 7, and the month's length.
			Calendar calendar = Calendar.getInstance();
			// Clears the fields that getInstance filled from the current time, so only the year,
			// month and day set next define the date.
			calendar.clear();
			// Calendar months count from 0, so "10" becomes 9. A year or month that is not a
			// number makes Integer.parseInt throw NumberFormatException.
			calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
			// Calendar.DAY_OF_WEEK runs Sunday 1 to Saturday 7. Adding 5, taking mod 7 and adding
			// 1 turns Sunday 1 into 7, Monday 2 into 1 and Saturday 7 into 6. Example: 2019-09-01
			// is a Sunday, so the result is 7.
			firstWeekday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			// getActualMaximum follows leap years: 2020-02 gives 29, with day 1 on a Saturday, so
			// firstWeekday is 6.
			daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		// Logs both values joined by dots, for example "6.........29".
		Logger.log(firstWeekday + "........." + daysInMonth);
	}

	/**
	 * Reads every button's trimmed text in grid order and lists the buttons in that same order. It
	 * runs after fillDayLabels, so the texts are the day numbers just written.
	 */
	private void collectButtonTexts()
	{
		// New lists on each call, so a second onCreateView does not append a second set of 42
		// entries.
		dayTexts = new ArrayList<>();
		dayButtons = new ArrayList<>();

		dayText1 = dayButton1.getText().toString().trim();
		dayText2 = dayButton2.getText().toString().trim();
		dayText3 = dayButton3.getText().toString().trim();
		dayText4 = dayButton4.getText().toString().trim();
		dayText5 = dayButton5.getText().toString().trim();
		dayText6 = dayButton6.getText().toString().trim();
		dayText7 = dayButton7.getText().toString().trim();
		dayText8 = dayButton8.getText().toString().trim();
		dayText9 = dayButton9.getText().toString().trim();

		dayText10 = dayButton10.getText().toString().trim();
		dayText11 = dayButton11.getText().toString().trim();
		dayText12 = dayButton12.getText().toString().trim();
		dayText13 = dayButton13.getText().toString().trim();
		dayText14 = dayButton14.getText().toString().trim();
		dayText15 = dayButton15.getText().toString().trim();
		dayText16 = dayButton16.getText().toString().trim();
		dayText17 = dayButton17.getText().toString().trim();
		dayText18 = dayButton18.getText().toString().trim();

		dayText19 = dayButton19.getText().toString().trim();
		dayText20 = dayButton20.getText().toString().trim();
		dayText21 = dayButton21.getText().toString().trim();
		dayText22 = dayButton22.getText().toString().trim();
		dayText23 = dayButton23.getText().toString().trim();
		dayText24 = dayButton24.getText().toString().trim();
		dayText25 = dayButton25.getText().toString().trim();
		dayText26 = dayButton26.getText().toString().trim();
		dayText27 = dayButton27.getText().toString().trim();

		dayText28 = dayButton28.getText().toString().trim();
		dayText29 = dayButton29.getText().toString().trim();
		dayText30 = dayButton30.getText().toString().trim();
		dayText31 = dayButton31.getText().toString().trim();
		dayText32 = dayButton32.getText().toString().trim();
		dayText33 = dayButton33.getText().toString().trim();
		dayText34 = dayButton34.getText().toString().trim();
		dayText35 = dayButton35.getText().toString().trim();
		dayText36 = dayButton36.getText().toString().trim();

		dayText37 = dayButton37.getText().toString().trim();
		dayText38 = dayButton38.getText().toString().trim();
		dayText39 = dayButton39.getText().toString().trim();
		dayText40 = dayButton40.getText().toString().trim();
		dayText41 = dayButton41.getText().toString().trim();
		dayText42 = dayButton42.getText().toString().trim();

		dayTexts.add(dayText1);
		dayTexts.add(dayText2);
		dayTexts.add(dayText3);
		dayTexts.add(dayText4);
		dayTexts.add(dayText5);
		dayTexts.add(dayText6);
		dayTexts.add(dayText7);
		dayTexts.add(dayText8);
		dayTexts.add(dayText9);

		dayTexts.add(dayText10);
		dayTexts.add(dayText11);
		dayTexts.add(dayText12);
		dayTexts.add(dayText13);
		dayTexts.add(dayText14);
		dayTexts.add(dayText15);
		dayTexts.add(dayText16);
		dayTexts.add(dayText17);
		dayTexts.add(dayText18);

		dayTexts.add(dayText19);
		dayTexts.add(dayText20);
		dayTexts.add(dayText21);
		dayTexts.add(dayText22);
		dayTexts.add(dayText23);
		dayTexts.add(dayText24);
		dayTexts.add(dayText25);
		dayTexts.add(dayText26);
		dayTexts.add(dayText27);

		dayTexts.add(dayText28);
		dayTexts.add(dayText29);
		dayTexts.add(dayText30);
		dayTexts.add(dayText31);
		dayTexts.add(dayText32);
		dayTexts.add(dayText33);
		dayTexts.add(dayText34);
		dayTexts.add(dayText35);
		dayTexts.add(dayText36);

		dayTexts.add(dayText37);
		dayTexts.add(dayText38);
		dayTexts.add(dayText39);
		dayTexts.add(dayText40);
		dayTexts.add(dayText41);
		dayTexts.add(dayText42);

		// The list order dayButton1 to dayButton42 is the order markDays walks, and it matches the
		// order of dayTexts.
		dayButtons.add(dayButton1);
		dayButtons.add(dayButton2);
		dayButtons.add(dayButton3);
		dayButtons.add(dayButton4);
		dayButtons.add(dayButton5);
		dayButtons.add(dayButton6);
		dayButtons.add(dayButton7);
		dayButtons.add(dayButton8);
		dayButtons.add(dayButton9);

		dayButtons.add(dayButton10);
		dayButtons.add(dayButton11);
		dayButtons.add(dayButton12);
		dayButtons.add(dayButton13);
		dayButtons.add(dayButton14);
		dayButtons.add(dayButton15);
		dayButtons.add(dayButton16);
		dayButtons.add(dayButton17);
		dayButtons.add(dayButton18);

		dayButtons.add(dayButton19);
		dayButtons.add(dayButton20);
		dayButtons.add(dayButton21);
		dayButtons.add(dayButton22);
		dayButtons.add(dayButton23);
		dayButtons.add(dayButton24);
		dayButtons.add(dayButton25);
		dayButtons.add(dayButton26);
		dayButtons.add(dayButton27);

		dayButtons.add(dayButton28);
		dayButtons.add(dayButton29);
		dayButtons.add(dayButton30);
		dayButtons.add(dayButton31);
		dayButtons.add(dayButton32);
		dayButtons.add(dayButton33);
		dayButtons.add(dayButton34);
		dayButtons.add(dayButton35);
		dayButtons.add(dayButton36);

		dayButtons.add(dayButton37);
		dayButtons.add(dayButton38);
		dayButtons.add(dayButton39);
		dayButtons.add(dayButton40);
		dayButtons.add(dayButton41);
		dayButtons.add(dayButton42);

	}

	/**
	 * Inflates the layout, reloads the fields from arguments if needed, then runs
	 * resolveMonthLayout, bindViews, fillDayLabels, collectButtonTexts and markDays in that order.
	 * Each of these reads what the one before it set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_calendar_new, container,
				false);

		// year is null only after the empty constructor, as when the system re-creates the
		// fragment; the values then come back from the Bundle the other constructor saved.
		if (year == null)
		{
			// Indices 0 to 3 follow the order the constructor wrote into "dates".
			String[] dates = getArguments().getStringArray("dates");
			year = dates[0];
			month = dates[1];
			extraInfo1 = dates[2];
			extraInfo2 = dates[3];
			markedDays = getArguments().getStringArrayList("markedDays");
		}
		// Runs first, because fillDayLabels reads firstWeekday and daysInMonth.
		resolveMonthLayout();

		// Must come before fillDayLabels, which writes into the bound views.
		bindViews(view);

		fillDayLabels();

		// Reads the texts fillDayLabels just set and fills dayButtons for markDays.
		collectButtonTexts();

		// Needs dayButtons from collectButtonTexts, and must come after fillDayLabels so that
		// empty cells can be made unclickable.
		markDays();

		return view;
	}
}
