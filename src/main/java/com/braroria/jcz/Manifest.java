package com.braroria.jcz;

public final class Manifest { 
    public static final class permission { 
        public static final String UPLOAD="com.braroria.jcz.permission.UPLOAD"; 
    } 
}
