/*
 * Declares an empty public class with no fields or methods.
 */
package com.melvovan.datas;

public class WebServieData_doroto {

}
