/*
 * Wraps a scheduler Schedule over DateTimeType instants and Period$Type periods as a data type. It
 * is built either from a parcel or from a string primitive that must hold a JSON object.
 * parseSchedule reads that object as a tree of nodes, choosing the node kind from its "type" key
 * and recursing through parseChildren and the "limit" node's nested "schedule". Each leaf date
 * string goes through DateTimeType's own string creator, and each period goes through parsePeriod.
 * Parceling writes and reads only the wrapped schedule, through ParcelHelper on both sides.
 */
package cynelia.com.occasio.io.types.data.individual;

import android.os.Parcel;

import cynelia.com.occasio.BaseOccasioApplication;
import cynelia.com.occasio.io.types.PrimitiveWrapper;
import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.TypeCodes;
import cynelia.com.occasio.io.types.exceptions.CorruptPrimitive;
import cynelia.com.occasio.io.types.exceptions.IncorrectPrimitiveType;
import cynelia.com.occasio.javascript.JavaScriptValue;

import parcels.ParcelHelper;

import io.attractions.scheduler.schedules.Schedule;
import io.attractions.scheduler.schedules.ScheduleIntersection;
import io.attractions.scheduler.schedules.ScheduleLimit;
import io.attractions.scheduler.schedules.SchedulePeriod;
import io.attractions.scheduler.schedules.ScheduleRange;
import io.attractions.scheduler.schedules.ScheduleUnion;
import io.attractions.scheduler.types.GenericPeriod;
import io.attractions.scheduler.types.Range;
import io.attractions.scheduler.types.RangeOrderException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import periods.PeriodBuilder;

public class ScheduleType implements Type.Data<ScheduleType, PrimitiveWrapper.Void> {
  /**
   * The parcel path reads the Schedule back with the same ParcelHelper that writeToParcel uses,
   * while the string path builds it from JSON.
   */
  public static cynelia.com.occasio.io.types.Creator.Data<ScheduleType> CREATOR = new cynelia.com.occasio.io.types.Creator.Data<ScheduleType>() {
    @Override
    public ScheduleType createFromParcel(Parcel parcel) {
      return new ScheduleType(ParcelHelper.readParcelable(parcel, Schedule.class));
    }

    @Override
    public ScheduleType[] newArray(int size) {
      return new ScheduleType[size];
    }

    @Override
    public ScheduleType with(JavaScriptValue javaScriptValue) {
      BaseOccasioApplication.fatalError("ScheduleType", "with(JavaScriptValue javaScriptValue) not implemented");
      return null;
    }

    @Override
    public ScheduleType withPrimitive(PrimitiveWrapper primitiveWrapper) throws IncorrectPrimitiveType, CorruptPrimitive {
      if (!(primitiveWrapper instanceof PrimitiveWrapper.String)) throw new IncorrectPrimitiveType();

      // JSON syntax errors are reported as IncorrectPrimitiveType. A well-formed object with bad
      // content instead escapes as CorruptPrimitive from parseSchedule.
      try {
        JSONObject schedule = new JSONObject((String) primitiveWrapper.getValue());
        return new ScheduleType(parseSchedule(schedule));
      } catch (JSONException exception) {
        exception.printStackTrace();
        throw new IncorrectPrimitiveType();
      }
    }
  };

  //region instance variables
  private final Schedule<DateTimeType, Period$Type> schedule;
  //endregion

  //region creation
  public ScheduleType(Schedule<DateTimeType, Period$Type> schedule) {
    this.schedule = schedule;
  }
  //endregion

  //region json
  private static GenericPeriod<Period$Type> parsePeriod(JSONObject json) {
    PeriodBuilder builder = new PeriodBuilder();
    if (json == null) return builder.build();

    if (json.has("year")) {
      int year = json.optInt("year");
      builder.setYear(year);
    }
    if (json.has("month")) {
      int month = json.optInt("month");
      builder.setMonth(month);
    }
    if (json.has("day")) {
      int day = json.optInt("day");
      builder.setDay(day);
    }
    if (json.has("hour")) {
      int hour = json.optInt("hour");
      builder.setHour(hour);
    }
    if (json.has("minute")) {
      int minute = json.optInt("minute");
      builder.setMinute(minute);
    }
    if (json.has("second")) {
      int second = json.optInt("second");
      builder.setSecond(second);
    }

    return builder.build();
  }

  /**
   * Dispatches on "type"; an absent key gives optString's default, which matches no case and lands
   * in the CorruptPrimitive default branch. A null node, for example a missing nested object, is
   * rejected before the switch.
   */
  private static Schedule<DateTimeType, Period$Type> parseSchedule(JSONObject json) throws CorruptPrimitive {
    if (json == null) throw new CorruptPrimitive("WARNING: Missing schedule object");
    String type = json.optString("type");
    switch (type) {
      case "period":
        String offsetDateIso = json.optString("offset_date");
        // Date strings are parsed by DateTimeType's own creator, so its IncorrectPrimitiveType or
        // CorruptPrimitive propagates unchanged out of this parser.
        DateTimeType offsetDate = (DateTimeType) DateTimeType.CREATOR.withPrimitive(new PrimitiveWrapper.String(offsetDateIso));
        // The three period objects are optional, because optJSONObject yields null for a missing
        // key and parsePeriod accepts null.
        GenericPeriod<Period$Type> periodLength = parsePeriod(json.optJSONObject("period_length"));
        GenericPeriod<Period$Type> rangeLength = parsePeriod(json.optJSONObject("range_length"));
        GenericPeriod<Period$Type> rangeEnd = parsePeriod(json.optJSONObject("range_end"));
        return new SchedulePeriod<>(offsetDate, periodLength, rangeLength, rangeEnd);
      case "range":
        String startIso = json.optString("start");
        String endIso = json.optString("end");
        DateTimeType start = (DateTimeType) DateTimeType.CREATOR.withPrimitive(new PrimitiveWrapper.String(startIso));
        DateTimeType end = (DateTimeType) DateTimeType.CREATOR.withPrimitive(new PrimitiveWrapper.String(endIso));
        try {
          // The Range constructor rejects misordered bounds with RangeOrderException. It is
          // rewrapped so callers see a single CorruptPrimitive failure type.
          Range<DateTimeType, Period$Type> range = new Range<>(start, end);
          return new ScheduleRange<>(range);
        } catch (RangeOrderException exception) {
          throw new CorruptPrimitive(exception);
        }
      case "union":
        List<Schedule<DateTimeType, Period$Type>> union_children = parseChildren(json);
        return new ScheduleUnion<>(union_children);
      case "intersection":
        List<Schedule<DateTimeType, Period$Type>> intersection_children = parseChildren(json);
        return new ScheduleIntersection<>(intersection_children);
      case "limit":
        // Recurses into the nested schedule; a missing "schedule" key reaches parseSchedule as
        // null and raises CorruptPrimitive.
        Schedule<DateTimeType, Period$Type> target = parseSchedule(json.optJSONObject("schedule"));
        String directionString = json.optString("direction");
        //  Only "end" limits from the bottom; anything else counts from the start
        boolean top;
        // For example, "start", an absent key and "middle" all give top = true; only "end" gives
        // false.
        switch (directionString) {
          case "start":
            top = true;
            break;
          case "end":
            top = false;
            break;
          default:
            top = true;
        }

        // Both counts default to 0 when their keys are absent.
        int offset = json.optInt("offset", 0);
        int limit = json.optInt("limit", 0);

        return new ScheduleLimit(target, top, offset, limit);
      default:
        throw new CorruptPrimitive("WARNING: Unknown schedule type: " + type);
    }
  }

  /**
   * Returns null, not an empty list, when "children" is missing or has no elements. Each element
   * is parsed recursively in array order, and an element that is not an object reaches
   * parseSchedule as null and raises CorruptPrimitive.
   */
  private static List<Schedule<DateTimeType, Period$Type>> parseChildren(JSONObject json) throws CorruptPrimitive {
    JSONArray children = json.optJSONArray("children");
    if (children == null || children.length() == 0) return null;

    //  Parse the children
    List<Schedule<DateTimeType, Period$Type>> children_schedules = new ArrayList<>();
    for (int index = 0; index < children.length(); index++) {
      JSONObject childs = children.optJSONObject(index);
      Schedule<DateTimeType, Period$Type> s = parseSchedule(childs);
      children_schedules.add(s);
    }

    return children_schedules;
  }
  //endregion

  //region abstract overrides
  @Override
  public JavaScriptValue createJavaScriptValue() {
    return null;
  }

  @Override
  public final PrimitiveWrapper.Void getPrimitiveWrapper() {
    // The primitive type parameter is Void, so a fresh empty wrapper is returned instead of any
    // encoding of the schedule.
    return new PrimitiveWrapper.Void();
  }
  //endregion

  //region getters + setters
  public Schedule<DateTimeType, Period$Type> getSchedule() {
    return schedule;
  }
  //endregion

  //region overrides
  @Override
  public int describeContents() {
    return TypeCodes.typeCode(this);
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Must stay in step with createFromParcel, which reads back exactly this one parcelable.
    ParcelHelper.writeParcelable(parcel, flags, schedule);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ScheduleType && isEqualTo((ScheduleType) other);
  }

  @Override
  public boolean isEqualTo(ScheduleType other) {
    return false;
  }
  //endregion
}
