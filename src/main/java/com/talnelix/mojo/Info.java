package com.talnelix.mojo;

/** The info button's target: the store info screen for the "STORE ID" it is given. */
public class Info extends MoreAboutStore {
}
