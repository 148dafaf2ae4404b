/*
 * Keeps fourteen application-wide lists of model objects in static fields, with a private
 * constructor so the class is only used through its static getters. Each getter creates its list
 * on the first call and afterwards hands back that same instance, so every caller reads and
 * modifies one shared list; adding, removing or clearing through any reference is seen by all
 * others. No method here replaces or resets a list once it exists.
 */
package pt.solnonix.android.visitportugal.models;

import java.util.ArrayList;

public class ModelsController {

    /**
     * Every field starts null and is assigned only inside its matching getter, which is what makes
     * each getter's result non-null.
     */
    private static ArrayList<PontoInteresse> mPontosInteresse;
    private static ArrayList<Sugestao> mSugestoes;
    private static ArrayList<Categoria> mCategorias;
    private static ArrayList<Regiao> mRegioes;
    private static ArrayList<Localidade> mLocalidades;
    private static ArrayList<Experiencia> mExperiencias;
    private static ArrayList<PontoInteresse> mMeusConteudosPoi;
    private static ArrayList<PontoInteresse> mMeusConteudos;
    private static ArrayList<Poi_Suggestion> mMeusConteudosPoiSugestion;
    private static ArrayList<Sugestao> mMeusConteudosSugestion;
    private static ArrayList<Comentario> mComentarios;
    private static ArrayList<Comentario> mMeusComentarios;
    private static ArrayList<RelatedLink> mRelatedLinks;
    private static ArrayList<Poi_Suggestion> mSearchPoiSugestion;

    private ModelsController() {}

    /**
     * Example: the first call finds null and stores a new empty list; a caller then adds two
     * items, and a later call returns that same object with size 2 rather than a fresh list.
     */
    public static ArrayList<PontoInteresse> getPontosInteresseList() {
        if ( mPontosInteresse == null )
            mPontosInteresse = new ArrayList<>();
        return mPontosInteresse;
    }

    public static ArrayList<Sugestao> getSugestoesList() {
        if ( mSugestoes == null )
            mSugestoes = new ArrayList<>();
        return mSugestoes;
    }

    public static ArrayList<Categoria> getCategoriasList() {
        if ( mCategorias == null )
            mCategorias = new ArrayList<>();
        return mCategorias;
    }

    public static ArrayList<Regiao> getRegioesList() {
        if ( mRegioes == null )
            mRegioes = new ArrayList<>();
        return mRegioes;
    }

    public static ArrayList<Localidade> getLocalidadesList() {
        if ( mLocalidades == null )
            mLocalidades = new ArrayList<>();
        return mLocalidades;
    }

    public static ArrayList<Experiencia> getExperienciasList() {
        if ( mExperiencias == null )
            mExperiencias = new ArrayList<>();
        return mExperiencias;
    }

    /**
     * Separate from getMeusConteudosList below although both hold PontoInteresse; items added to
     * one do not appear in the other.
     */
    public static ArrayList<PontoInteresse> getMeusConteudosPoiList() {
        if ( mMeusConteudosPoi == null )
            mMeusConteudosPoi = new ArrayList<>();
        return mMeusConteudosPoi;
    }

    public static ArrayList<PontoInteresse> getMeusConteudosList() {
        if ( mMeusConteudos == null )
            mMeusConteudos = new ArrayList<>();
        return mMeusConteudos;
    }

    public static ArrayList<Poi_Suggestion> getMeusConteudosPoiSugestionList() {
        if ( mMeusConteudosPoiSugestion == null )
            mMeusConteudosPoiSugestion = new ArrayList<>();
        return mMeusConteudosPoiSugestion;
    }

    public static ArrayList<Sugestao> getMeusConteudosSugestionList() {
        if ( mMeusConteudosSugestion == null )
            mMeusConteudosSugestion = new ArrayList<>();
        return mMeusConteudosSugestion;
    }

    /**
     * Distinct from the getMeusConteudosPoiSugestionList list with the same element type, so
     * filling search results leaves that list untouched.
     */
    public static ArrayList<Poi_Suggestion> getSearchPoiSugestionList() {
        if ( mSearchPoiSugestion == null )
            mSearchPoiSugestion = new ArrayList<>();
        return mSearchPoiSugestion;
    }

    public static ArrayList<Comentario> getComentariosList() {
        if ( mComentarios == null )
            mComentarios = new ArrayList<>();
        return mComentarios;
    }

    public static ArrayList<Comentario> getMeusComentariosList() {
        if ( mMeusComentarios == null )
            mMeusComentarios = new ArrayList<>();
        return mMeusComentarios;
    }

    public static ArrayList<RelatedLink> getRelatedLinksList() {
        if ( mRelatedLinks == null )
            mRelatedLinks = new ArrayList<>();
        return mRelatedLinks;
    }

}
