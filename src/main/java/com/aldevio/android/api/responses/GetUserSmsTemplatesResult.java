/*
 * SMS templates from getUserSmsTemplates; the list sits at items.user_sms_templates.data, so Gson
 * needs each nesting class below.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.UserSmsTemplate;

import java.util.ArrayList;

public class GetUserSmsTemplatesResult {

    public Items items;

    public static class Items {
        public Templates user_sms_templates;
    }

    public static class Templates {
        public ArrayList<UserSmsTemplate> data;
    }
}
