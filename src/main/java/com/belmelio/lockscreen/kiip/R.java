package com.belmelio.lockscreen.kiip;

public final class R {}
