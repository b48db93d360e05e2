package com.ixtevel.carplay.external;

parcelable IMusicInfo;
