// Stand-in for the Firebase SDK entry object (com.google.firebase:firebase-common): the real one
// needs a FirebaseApp set up from the app's google-services values, which this project has not.
package com.google.firebase

object Firebase
