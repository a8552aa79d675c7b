/*
 * Fills a user profile from server replies. update first parses an XML envelope, then parses the
 * XML text carried in its ReturnData tag. When the application's elite flag is "1", it also reads
 * a JSON elite profile and derives formatted score, birthday and expiration strings. It always
 * rebuilds loggingDate and the photo last. Parsed values go straight into public fields, while the
 * envelope's result fields are static and so shared by every instance. Bitmaps and cached strings
 * are taken from BaseApplication getters.
 */
package com.teltario.rog.roggamingcenter3library;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserProfile
{
    /**
     * Holds the text of a ReturnData tag, set by AnalysisUserDataString. update clears it before
     * each parse.
     */
    static String mReturnData;

    /**
     * Set from BaseApplication.getPicture() when getWebPic() is non-null, and to null otherwise.
     */
    public Bitmap photo;                 //pic

    /**
     * These fields are filled by AnalysisUserDataString from tags of the same name. A tag missing
     * from a reply leaves the field's earlier value, since update does not reset them.
     */
    public String cus_id;
    public String ticket;
    public String login;
    public String first_name;
    public String last_name;
    public String pic;
    public String lastlogin;
    public String email;
    public String country;
    public String city;
    public String birthdate;
    public String mobile;
    public String nick_name;

    //for Birthday
    public String Birthday;

    //for lastlogin(Logging Date)
    public String loggingDate;



    //extend elite login data
    public String eliteFlag;
    /**
     * total_Points through image_Url are set by AnalysisEliteProfileString and stay null until an
     * update runs with the elite flag "1".
     */
    public String total_Points;
    public String currentTierTitle;
    public String tier_Score;
    public String expiration_Date;          //expire date
    public String score_Needed_To_Reach;
    /**
     * Kept as a plain integer string without grouping. For example, 1500 + 500 gives "2000".
     */
    public String max_Value;                //maxnumber =(tier_Score +score_Needed_To_Reach)
    public String image_Url;
    /**
     * Set from BaseApplication.getRankPicture() in the elite branch of update, or to null when no
     * rank picture URL is cached.
     */
    public Bitmap RankImage;


    //for Elite_Score
    public String Elite_Score;
    /**
     * The date part of expiration_Date as yyyy-MM-dd, or "" when that value is missing or
     * unparsable.
     */
    public String TrExpirationDate;

    /**
     * Receives each parse call's boolean inside update.
     */
    static boolean Value;

    /**
     * Overwritten whenever a parsed XML string contains ResultCode, ResultDesc or ReturnDataType.
     */
    static String mResultCode;
    static String mResultDesc;
    static String mReturnDataType;

    /**
     * Every field starts null. After update, loggingDate is never null. Birthday and
     * TrExpirationDate become non-null only after an elite update.
     */
    public UserProfile()
    {
        photo = null;

        cus_id = null;
        ticket = null;
        login = null;
        first_name = null;
        last_name = null;
        pic = null;
        lastlogin = null;
        email = null;
        country = null;
        city = null;
        birthdate = null;
        mobile = null;
        nick_name = null;


        //for Birthday
        Birthday = null;

        //for lastlogin conver to another type
        loggingDate = null;

        //extend elite login data
        eliteFlag = null;
        total_Points= null;

        currentTierTitle = null;
        tier_Score = null;
        expiration_Date = null;   //expire date
        score_Needed_To_Reach = null;
        max_Value = null;         //maxnumber =(tier_Score +score_Needed_To_Reach)
        image_Url = null;
        RankImage = null;         //for rank


        //for Elite_Score
        Elite_Score = null;
        TrExpirationDate = null;
    }

    /**
     * Returns true on every path. If BaseApplication has no user data, it returns before parsing
     * anything and changes no field. dataType is the XML envelope text given to the first parse.
     */
    public boolean update(String dataType, byte[] DateList)
    {
        // Created only inside the elite branch, which is the only place it is used.
        DecimalFormat myformat = null;

        if(BaseApplication.getUserData() == null)
        {
            return true;
        }

        // Clearing it first keeps a ReturnData value from an earlier call from triggering a second
        // pass over stale text.
        mReturnData = null;
        Value = AnalysisUserDataString( dataType );
        // If the envelope had no ReturnData tag, the static field stays null and the second pass
        // is skipped.
        if (mReturnData != null)
        {
            // Both passes use the same tag matching, so a known tag at either level sets its
            // field, and the inner pass wins for tags in both.
            Value = AnalysisUserDataString( mReturnData );
        }

        // A null flag, or any value other than "1", skips the whole elite block, so Birthday,
        // TrExpirationDate and RankImage keep their earlier values.
        if(BaseApplication.getEliteFlag() !=  null)
        {
            if (BaseApplication.getEliteFlag().equals("1"))
            {
                // The pattern groups thousands using the default locale's symbols, so 12345
                // becomes "12,345" in an English locale.
                myformat = new DecimalFormat("#,###");
                //only if Elite_Flag Enable, will get Elite Profile
                Log.d(CommonDef.TAG, "User Profile Elite Flag Enable \r\n");
                // Fills the elite fields from the cached JSON string before they are read below.
                Value = AnalysisEliteProfileString(BaseApplication.getEliteProfile());

                // Needs tier_Score and score_Needed_To_Reach from the elite profile. If either is
                // missing or not a whole number, max_Value and Elite_Score are not updated.
                if ((tier_Score != null) && (score_Needed_To_Reach != null))
                {
                    try
                    {
                        // Example: tier_Score "1500" and score_Needed_To_Reach "500" give
                        // max_Value "2000" and Elite_Score "1,500/2,000".
                        String Tmp_Score = myformat.format(Double.parseDouble(tier_Score));
                        max_Value=Integer.toString(Integer.parseInt(score_Needed_To_Reach)+ Integer.parseInt(tier_Score));
                        Elite_Score = Tmp_Score + "/" + myformat.format(Double.parseDouble(max_Value));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.d(CommonDef.TAG, "Convert Elite Score Exception. \r\n");
                    }
                }

                if((birthdate != null) && !birthdate.equals(""))
                {
                    // Keeps only the leading yyyy-MM-dd part. A birthdate shorter than 10
                    // characters is used whole.
                    String tmp_birthdate = birthdate.substring(0, Math.min(10, birthdate.length()));
                    try
                    {
                        // Parsing and then formatting with the same pattern rewrites the leading
                        // date as a canonical yyyy-MM-dd string. Text that does not begin with a
                        // parsable date throws, and Birthday becomes "".
                        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                        Date parsedDate = input.parse(tmp_birthdate);

                        if (null != parsedDate)
                        {
                            Birthday = output.format(parsedDate);
                        }
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                        Log.d(CommonDef.TAG, "Convert Birthday Exception. \r\n");
                        Birthday = "";
                    }
                }
                else
                {
                    Birthday = "";
                }

                if((expiration_Date != null) && !expiration_Date.equals(""))
                {
                    try
                    {
                        // The quoted 'Z' matches a literal letter, not a zone. An input ending in
                        // a numeric offset instead of Z fails to parse and leaves TrExpirationDate
                        // as "". Only the date part is kept.
                        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                        Date parsedDate = input.parse(expiration_Date);


                        if (null != parsedDate)
                        {
                            TrExpirationDate = output.format(parsedDate);
                        }
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                        Log.d(CommonDef.TAG, "Convert TrExpirationDate Exception. \r\n");
                        TrExpirationDate = "";
                    }
                }
                else
                {
                    TrExpirationDate = "";
                }

                // Only the cached URL is checked. RankImage takes whatever getRankPicture returns.
                if(BaseApplication.getRankPicUrl() != null)
                {
                    RankImage = BaseApplication.getRankPicture();
                }
                else
                {
                    RankImage = null;
                }
            }
        }

        // Runs whether or not the elite flag is set, so loggingDate is rebuilt on every update
        // that gets past the user-data check.
        if((lastlogin != null) && !lastlogin.equals(""))
        {
            Log.d(CommonDef.TAG,"lastlogin:" + lastlogin + "\r\n");
            try
            {
                // Expects milliseconds and a numeric offset such as -0700 after the seconds. A
                // value without either throws, and loggingDate becomes "". The output drops
                // seconds, giving yyyy-MM-dd HH:mm.
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",Locale.US);
                SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);

                Date parsedDate = input.parse(lastlogin);

                if(null != parsedDate)
                {
                    loggingDate = output.format(parsedDate);
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                Log.d(CommonDef.TAG, "Convert Time Exception. \r\n");
                loggingDate = "";
            }
        }
        else
        {
            loggingDate = "";
        }

        // As with RankImage, only the cached URL decides whether the bitmap is taken.
        if(BaseApplication.getWebPic() != null)
        {
            photo = BaseApplication.getPicture();
        }
        else
        {
            photo = null;
        }

        return true;
    }

    /**
     * Walks the XML with a pull parser and remembers the latest start tag, so each text node can
     * be stored in the field matching that tag. Returns false on read or XML errors, keeping any
     * fields set before the error. Tags with other names are skipped.
     */
    public boolean AnalysisUserDataString(String inStr)
    {
        String CurrentTag = null;
        int eventt;
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml 创建一个XmlPullParser实例
        try
        {
            parser.setInput(new StringReader(inStr)); //设置输入流
            eventt = parser.getEventType();
            // The loop ends only at END_DOCUMENT, so a truncated string ends through the
            // XmlPullParserException path instead.
            while (eventt != XmlPullParser.END_DOCUMENT)
            {
                switch (eventt)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        CurrentTag = parser.getName(); //获取解析器当前指向的开始标签的名字
                        break;
                    case XmlPullParser.END_TAG:
                        CurrentTag = null;
                        break;
                    // Escaped or CDATA content comes back as plain text. Because of this,
                    // ReturnData holding escaped XML can be fed straight back into this method by
                    // update.
                    case XmlPullParser.TEXT:
                        String data = parser.getText();        //获取解析器当前指向的文本节点的内容
                        // CurrentTag is cleared at end tags, so text after a closing tag is
                        // ignored. A repeated tag keeps its last value.
                        if(CurrentTag != null)
                        {
                            if (CurrentTag.equals("ResultCode"))
                            {
                                mResultCode = data;
                            }
                            if (CurrentTag.equals("ResultDesc"))
                            {
                                mResultDesc = data;
                            }
                            if (CurrentTag.equals("ReturnDataType"))
                            {
                                mReturnDataType = data;
                            }
                            // A shared static, read by update to decide whether a second pass is
                            // needed.
                            if (CurrentTag.equals("ReturnData"))
                            {
                                mReturnData = data;
                            }
                            if (CurrentTag.equals("cus_id"))
                            {
                                cus_id = data;
                            }
                            if (CurrentTag.equals("ticket"))
                            {
                                ticket = data;
                            }
                            if(CurrentTag.equals("login"))
                            {
                               login = data;
                            }
                            if(CurrentTag.equals("lastlogin"))
                            {
                                lastlogin = data;
                            }
                            if(CurrentTag.equals("pic"))
                            {
                                pic = data;
                            }
                            if(CurrentTag.equals("first_name"))
                            {
                                first_name = data;
                            }
                            if(CurrentTag.equals("last_name"))
                            {
                                last_name = data;
                            }
                            if(CurrentTag.equals("nick_name"))
                            {
                                nick_name = data;
                            }
                            if(CurrentTag.equals("email"))
                            {
                                email = data;
                            }
                            if(CurrentTag.equals("mobile"))
                            {
                                mobile = data;
                            }
                            if(CurrentTag.equals("birthdate"))
                            {
                                birthdate = data;
                            }
                            if(CurrentTag.equals("country"))
                            {
                                country = data;
                            }
                            if(CurrentTag.equals("city"))
                            {
                                city = data;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventt = parser.next(); //进入下一个元素并触发相应事件
            }
        }
        catch (IOException e)
        {
            Log.d(CommonDef.TAG,  e.toString());
            return false;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (NumberFormatException e)
        {
            Log.d(CommonDef.TAG,"AnalysisUserDataString: NumberFormatException \r\n");
            return false;
        }

        return true;
    }

    /**
     * Parses JSON in which Result, and inside each Obj element UserObj and TierInfo, are
     * themselves JSON text, so each level is rebuilt with new JSONObject. Always returns true. A
     * malformed root only prints a stack trace, and a missing key stops the walk, keeping fields
     * already assigned.
     */
    public boolean AnalysisEliteProfileString(String inEliteProStr)
    {
        JSONObject rootobjc = null;
        try
        {
            rootobjc = new JSONObject(inEliteProStr);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            if(rootobjc != null)
            {
                String Status = rootobjc.getString("Status");
                String Result = rootobjc.getString("Result");
                // Only a Status of "0" is read further. Any other value is logged and no field
                // changes.
                if(Status.equals("0"))
                {
                    JSONObject result_objc = new JSONObject(Result);
                    JSONArray obj_array = result_objc.getJSONArray("Obj");
                    // Each element overwrites the same fields, so with several elements the last
                    // one's values remain. An empty Obj array changes nothing.
                    for (int j = 0; j < obj_array.length(); j++)
                    {
                        JSONObject obj_value = obj_array.getJSONObject(j);
                        // getString throws when a key is absent. Keys that are only logged here
                        // are still required, or the fields after them are not reached.
                        String ProfileBT = obj_value.getString("ProfileBT");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: ProfileBT:" + ProfileBT + "\r\n");

                        String ProfileBD = obj_value.getString("ProfileBD");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: ProfileBD:" + ProfileBD + "\r\n");

                        String Title = obj_value.getString("Title");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: Title:" + Title + "\r\n");

                        String Description = obj_value.getString("Description");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: Description:" + Description + "\r\n");

                        //Analysis UserObj
                        String UserObj = obj_value.getString("UserObj");
                        JSONObject UserObj_objc = new JSONObject(UserObj);

                        String username = UserObj_objc.getString("username");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: username:" + username + "\r\n");

                        String email_address = UserObj_objc.getString("email_address");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: email_address:" + email_address + "\r\n");

                        // Read from the JSON only. update decides whether to enter the elite
                        // branch from BaseApplication.getEliteFlag(), not from this field.
                        eliteFlag = UserObj_objc.getString("EliteFlag");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: EliteFlag:" + eliteFlag + "\r\n");

                        String EliteMember = UserObj_objc.getString("EliteMember");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: EliteMember:" + EliteMember + "\r\n");

                        total_Points = UserObj_objc.getString("Total_Points");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: Total_Points:" + total_Points + "\r\n");

                        String MediaUrl = UserObj_objc.getString("MediaUrl");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: MediaUrl:" + MediaUrl + "\r\n");

                        String Firstname = UserObj_objc.getString("Firstname");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: Firstname:" + Firstname + "\r\n");

                        String Lastname = UserObj_objc.getString("Lastname");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: Lastname:" + Lastname + "\r\n");

                        String Birthdate = UserObj_objc.getString("Birthdate");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: Birthdate:" + Birthdate + "\r\n");

                        String lastLoginDate = UserObj_objc.getString("LastLoginDate");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: LastLoginDate:" + lastLoginDate + "\r\n");

                        // Stored raw here and converted into TrExpirationDate by update.
                        expiration_Date = UserObj_objc.getString("expiration_date");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: expiration_date:" + expiration_Date + "\r\n");

                        String area = UserObj_objc.getString("area");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: area:" + area + "\r\n");


                        // get UserObj: Analysis TierInfo
                        String TierInfo = UserObj_objc.getString("TierInfo");
                        JSONObject TierInfo_objc = new JSONObject(TierInfo);

                        // tier_Score and score_Needed_To_Reach from this object feed the
                        // Elite_Score calculation in update.
                        currentTierTitle = TierInfo_objc.getString("CurrentTierTitle");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: CurrentTierTitle:" + currentTierTitle + "\r\n");

                        tier_Score = TierInfo_objc.getString("Tier_Score");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: Tier_Score:" + tier_Score + "\r\n");

                        image_Url = TierInfo_objc.getString("Image_Url");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: Image_Url:" + image_Url + "\r\n");

                        score_Needed_To_Reach = TierInfo_objc.getString("Score_Needed_To_Reach");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: Score_Needed_To_Reach:" + score_Needed_To_Reach + "\r\n");

                        String NextTierTitle = TierInfo_objc.getString("NextTierTitle");
                        Log.d(CommonDef.TAG, "AnalysisEliteProfileString: NextTierTitle:" + NextTierTitle + "\r\n");
                    }
                }
                else
                {
                    Log.d(CommonDef.TAG, "AnalysisEliteProfileString: Not Get Elite Data, Status: " + Status + "\r\n");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return true;
    }
}
