/*
 * Plain holder pairing a language's display name with its code.
 */
package model;

public class LanguageModel {

    public String languageName;
    public String languageCode;
}
