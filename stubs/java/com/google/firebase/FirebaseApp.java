package com.google.firebase;

public class FirebaseApp {
}
