/*
 * GPRS templates from getUserGprsTemplates; the list sits at items.user_gprs_templates.data, so
 * Gson needs each nesting class below.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.UserGprsTemplate;

import java.util.ArrayList;

public class GetUserGprsTemplatesResult {

    public Items items;

    public static class Items {
        public Templates user_gprs_templates;
    }

    public static class Templates {
        public ArrayList<UserGprsTemplate> data;
    }
}
