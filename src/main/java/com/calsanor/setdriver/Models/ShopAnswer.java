/*
 * A shop's reply: location, contacts, schedule, delivery and the list of Answer offers, plus
 * distance, position and booking state that are set after loading. Summary getters scan the
 * answers: getPrice and getTime take the smallest value, and getPriceAnswer formats the cheapest
 * offer's price. Identity is the numeric id alone, so sets and maps treat two instances with the
 * same id as one shop. isCall, anyHasOrder, getOrderedAnswer, removeAllWithoutOrder, isGoodTime
 * and the message getters assume that answers, schedule or messages are present.
 */
package com.calsanor.setdriver.Models;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.answersList.Booking;
import com.calsanor.setdriver.bonuses.one.ScheduleDay;
import com.calsanor.setdriver.buy.PriceDotData;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopAnswer extends ImageExpansion implements Serializable {

    public Location location;
    String manager;
    ArrayList<String> call_phones;
    ArrayList<String> sms_phones;
    String address;
    private ArrayList<CodeTitleItem> discount_cards;
    private ArrayList<CodeTitleItem> services;
    ArrayList<ScheduleDay> schedule;
    String website;
    Delivery delivery;
    public PriceDotData delivery_price;
    String title;
    String description;
    ArrayList<Answer> answers;
    String logo;
    int id;
    Messages messages;
    private Booking booking;
    Integer position;

    /**
     * Stored as 0/1: canBook() reads it and canBook(boolean) writes it.
     */
    private int can_book = 0;
    /**
     * Set together with text_km through setLength; until then they stay 0 and "".
     */
    private long length = 0;
    private String text_km = "";


    public String mapId = "";

    /**
     * Falls back to the location's address when the own address is null or empty, and to "" when
     * there is no location either.
     */
    public String getAddress() {
        if(address == null || address.isEmpty())
            return location == null ? "" : location.address;
        return address;
    }

    /**
     * Builds a new list with services first, then discount cards, skipping whichever is null, so
     * changes to the result do not touch either field.
     */
    public ArrayList<CodeTitleItem> getAdditional() {
        ArrayList<CodeTitleItem> ans = new ArrayList<>();
        if(services != null)
            ans.addAll(services);
        if(discount_cards != null)
            ans.addAll(discount_cards);
        return ans;
    }

    public ArrayList<CodeTitleItem> getDiscount_cards() {
        return discount_cards;
    }

    public ArrayList<CodeTitleItem> getServices() {
        return services;
    }

    public ArrayList<ScheduleDay> getSchedule() {
        return schedule;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public String getLogo() {
        return logo;
    }

    public boolean hasDelivery() {
        if(delivery == null)
            return false;
        return delivery.status == 1;
    }

    public LatLng getLatLng() {
        if (location == null)
            return null;
        return location.getLatLng();
    }

    /**
     * Keeps the running minimum; with prices 300, 150 and 200 the result is 150. Since 0 also
     * triggers replacement, a zero price followed by 200 yields 200, and no answers yields 0.
     */
    public Float getPrice() {
        // 0 means "not set yet"
        float ans = 0;
        if (answers != null)
            for (Answer ans2 : answers) {
                if (ans == 0 || ans2.getPriceF() < ans) {
                    ans = ans2.getPriceF();
                }
            }

        return ans;
    }

    public long getLength() {
        return length;
    }

    public String getLengthKM() {
        return text_km;
    }

    public void setLength(long length, String text_km) {
        this.length = length;
        this.text_km = text_km;
    }

    /**
     * Same minimum scan as getPrice: times 5, 3 and 8 give 3, and no answers gives 0.
     */
    public Float getTime() {
        // 0 means "not set yet"
        float ans = 0;
        if (answers != null)
            for (Answer ans2 : answers) {
                if (ans == 0 || ans2.getTime() < ans)
                    ans = ans2.getTime();
            }

        return ans;
    }

    public ArrayList<String> getPhones() {
        if (call_phones == null)
            return new ArrayList<>();

        return call_phones;
    }

    public int getId() {
        return id;
    }

    /**
     * With count 5 and count_new 2 this gives "5 (2)"; with count_new 0 it gives just "5".
     */
    public String getMessageString() {
        return messages.count + (messages.count_new > 0 ? " (" + messages.count_new + ")" : "");
    }

    public int getMessagesCount() {
        return messages.count;
    }

    public Long getLengthL() {
        return length;
    }

    /**
     * True as soon as any answer's call has a non-null phone; each answer's call object must be
     * present.
     */
    public boolean isCall() {
        for (Answer ans : answers)
            if (ans.call.phone != null)
                return true;

        return false;
    }

    /**
     * Starts from the first answer and replaces it only on a strictly lower price, so ties keep
     * the earliest answer. Unlike getPrice, a 0 price wins here. A null or empty list gives "".
     */
    public String getPriceAnswer() {
        if (answers != null && answers.size() > 0) {
            Answer ans = answers.get(0);
            for (Answer ans2 : answers) {
                if (ans2.getPriceF() < ans.getPriceF()) {
                    ans = ans2;
                }
            }
            return ans.getPriceText();
        }
        return "";
    }

    public String[] getPhonesArray() {
        return getPhones().toArray(new String[getPhones().size()]);
    }

    /**
     * Pairs each call number with its masked form from getHidePhone; a null call_phones yields an
     * empty list.
     */
    public ArrayList<CallShower> getPhonesShower(Activity context) {
        ArrayList<CallShower> ans = new ArrayList<>();
        if (call_phones != null)
            for (String str : call_phones)
                ans.add(new CallShower(str, getHidePhone(str, context)));
        return ans;
    }

    public ArrayList<CallShower> getPhonesS() {
        ArrayList<CallShower> ans = new ArrayList<>();
        if (call_phones != null)
            for (String str : call_phones)
                ans.add(new CallShower(str));

        return ans;
    }

    /**
     * Keeps the first three characters and appends the ui_hide_phone text. Values shorter than
     * three characters are returned unchanged, and null stays null.
     */
    private String getHidePhone(String call, Activity context) {
        String ans = call;
        if(ans != null) {
            if(ans.length() >= 3) {
                ans = ans.substring(0, 3) + context.getString(R.string.ui_hide_phone);
            }
        }
        return ans;
    }

    /**
     * Compares ids only, consistent with hashCode returning the id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ShopAnswer))
            return false;
        return id == ((ShopAnswer) obj).id;
    }

    public boolean canBook() {
        return can_book == 1;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public Booking getBooking() {
        return booking;
    }

    public void canBook(boolean canBook) {
        can_book = canBook ? 1 : 0;
    }

    /**
     * Contacts become available once any answer has an order or a booking has been set.
     */
    public boolean canShowContacts() {
        return anyHasOrder() || booking != null;
    }

    public boolean anyHasOrder() {
        for(Answer ans: answers) {
            if(ans.order != null)
                return true;
        }
        return false;
    }

    public Answer getOrderedAnswer() {
        for(Answer ans: answers) {
            if(ans.order != null)
                return ans;
        }
        return null;
    }

    /**
     * Empty text until setPosition has been called.
     */
    public String getPosition() {
        return position == null ? "" : position.toString();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Keeps only the first ordered answer. With no ordered answer, the list ends up holding a
     * single null.
     */
    public void removeAllWithoutOrder() {
        Answer ans = getOrderedAnswer();
        answers.clear();
        answers.add(ans);
    }

    /**
     * Only non-holiday days whose getDayWeek equals the given day are checked. Start and end are
     * divided by 3600 into whole hours, and the range is half-open: 32400 and 64800 give 9 and 18,
     * so time 9 through 17 passes and 18 fails. A 34200 start truncates to 9.
     */
    public boolean isGoodTime(int currentDayForSchedule, int time) {
        for(ScheduleDay day: schedule) {
            if(day.getDayWeek() == currentDayForSchedule && !day.isHoliday()) {
                long start = day.getStart() / 60 / 60;
                long end = day.getEnd() / 60 / 60;
                if(start <= time && end > time)
                    return true;
            }
        }

        return false;
    }
}
