package com.ixtevel.carplay.external;

parcelable IPhoneInfo;
