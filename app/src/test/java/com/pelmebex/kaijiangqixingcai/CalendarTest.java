package com.pelmebex.kaijiangqixingcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pelmebex.standin.server.DrawStore;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Calendar;

public class CalendarTest extends AppTestBase {

    @Test
    public void theCalendarOpensOnTodayWithTheDrawsOfTheDay() {
        MainActivity main = startMain();
        main.findViewById(R.id.cprl).performClick();
        Activity calendar = followStarted(main);
        TextView draws = calendar.findViewById(R.id.kaijiang_result);
        waitFor(() -> draws.getText().length() > 0);

        Calendar today = Calendar.getInstance();
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)),
                ((TextView) calendar.findViewById(R.id.tv_date)).getText().toString());
        LocalDate day = LocalDate.of(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        for (DrawStore.Lottery l : server().draws.lotteries.values()) {
            assertEquals(l.name, l.drawsOn(day), draws.getText().toString().contains(l.name));
        }
        assertTrue(shows(calendar, today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"));
    }
}
