/*
 * Declares nothing itself; all of its members come from SuperCastClass.
 */
package com.TelvaFen.Beans;

import com.TelvaFen.Utills.SuperCastClass;

public class LoginBeanClass extends SuperCastClass {
}
