package com.zenvizo.xtreamproiptv.activities;

import androidx.appcompat.app.AppCompatActivity;

/** A screen the profile menu opens; its content is not part of this code. */
public class BackUpActivity extends AppCompatActivity {
}
