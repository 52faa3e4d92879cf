package com.zalnelia.mmp;

import com.evrera.gamestudio.WebGameActivity;

/**
 * The object that page JavaScript reaches as "Android".
 */
public class WebAppInterface {

    public WebGameActivity activity;
}
