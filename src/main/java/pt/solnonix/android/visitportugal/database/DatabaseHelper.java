/*
 * Keeps an on-device SQLite cache of points of interest, suggestions, experiences, categories,
 * regions, localities, comments, images and tab texts, plus a table of saved items and a table of
 * saved comments, and maps rows to and from the app's model objects. Bulk writers compile one
 * INSERT OR REPLACE statement and run it inside a transaction. Several of them call the single-row
 * link helpers for poi ids, suggestion ids, related links and tabs, so those writes join the same
 * transaction. Readers build SQL from the column constants and treat the string "0" as "no filter"
 * for category, region and search text. They fill model objects, add a distance in kilometres from
 * the current location, and the combined searches merge pois and suggestions into one
 * Poi_Suggestion list capped at 100 entries. Most tables are keyed by an auto-assigned id, so
 * repeated writes add rows, and the readers fold them back with GROUP BY entity_id.
 */
package pt.solnonix.android.visitportugal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pt.qualevel.ipmaps.utilities.logs.L;
import pt.solnonix.android.visitportugal.models.Categoria;
import pt.solnonix.android.visitportugal.models.Comentario;
import pt.solnonix.android.visitportugal.models.Experiencia;
import pt.solnonix.android.visitportugal.models.Localidade;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Regiao;
import pt.solnonix.android.visitportugal.models.RelatedLink;
import pt.solnonix.android.visitportugal.models.Sugestao;
import pt.solnonix.android.visitportugal.models.Tab;
import pt.solnonix.android.visitportugal.stalker.Stalker;

/**
 * Extends SQLiteOpenHelper, so the database file is opened lazily by the first getReadableDatabase
 * or getWritableDatabase call, and onCreate or onUpgrade run inside that first call. The methods
 * below fetch the database through those calls each time instead of keeping it in a field; the
 * class itself holds only static constants.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// Database Name
	private static final String DATABASE_NAME = "db";

	// Database Version
	private static final int DATABASE_VERSION = 10;

	// Table Names
	private static final String TABLE_EXPERIENCIAS = "experiencias";
	/**
	 * Sixteen tables are named here, and onCreate and onUpgrade list the same sixteen. A table
	 * added here must be added to both, or it is missing after a fresh install or is not cleared
	 * on upgrade.
	 */
	private static final String TABLE_SUGESTOES = "sugestoes";
	private static final String TABLE_POIS = "pois";
	private static final String TABLE_CATEGORIAS = "categorias";
	private static final String TABLE_MEUS_CONTEUDOS = "meus_conteudos";
	private static final String TABLE_COMENTARIOS = "comentarios";
	private static final String TABLE_MEUS_COMENTARIOS = "meus_comentarios";
	private static final String TABLE_SUGESTOES_RELATED = "sugestoes_related";
	private static final String TABLE_RELATED_LINKS = "related_links";
	private static final String TABLE_IMAGE_POIS = "image_pois";
	private static final String TABLE_TAB_POIS = "tab_pois";
	private static final String TABLE_SUGESTOES_IDS = "sugestoes_ids";
	private static final String TABLE_REGIOES = "regioes";
	private static final String TABLE_LOCALIDADES = "localidades";
	private static final String TABLE_POI_IDS = "poi_ids";
	private static final String TABLE_IDS = "ids";

	// Common column names
	private static final String KEY_ID = "id";

	// REGIOES Table - column names
 	private static final String KEY_REGIOES_TID = "tid";
 	private static final String KEY_REGIOES_NAME = "name";
 	private static final String KEY_REGIOES_PARENT = "parent";
 	private static final String KEY_REGIOES_COORD_X = "coord_x";
 	private static final String KEY_REGIOES_COORD_Y = "coord_Y";
	
	// LOCALIDADES Table - column names
 	private static final String KEY_LOCALIDADE_TID = "tid";
 	/**
 	 * Localities reuse the region column names. parent is the value getLocalitiesFromRegion
 	 * compares against when a region other than "0" is asked for.
 	 */
 	private static final String KEY_LOCALIDADE_NAME = "name";
 	private static final String KEY_LOCALIDADE_PARENT = "parent";
 	private static final String KEY_LOCALIDADE_COORD_X = "coord_x";
 	private static final String KEY_LOCALIDADE_COORD_Y = "coord_Y";

 	// CATEGORIAS Table - column names
	private static final String KEY_CATEGORIAS_TID = "tid";
	private static final String KEY_CATEGORIAS_NAME = "name";
	/**
	 * weight is stored as TEXT and parsed back with Integer.valueOf in getAllCategorias, so a
	 * stored weight has to be an integer string such as "3".
	 */
	private static final String KEY_CATEGORIAS_WEIGHT = "weight";

	// POI_IDS Table - column names
	private static final String KEY_POI_IDS_POI_ENTITY_ID = "entity_id";
	/**
	 * ids_id holds an id a poi is tagged with, and the category and multi-id filters in this class
	 * all work through this column rather than pois.categoria_id. The poi side is named entity_id,
	 * like pois.entity_id, so SELECT * over a join of both tables returns two entity_id columns
	 * with equal values, and getColumnIndex picking either gives the same result.
	 */
	private static final String KEY_POI_IDS_IDS_ENTITY_ID = "ids_id";

	// IDS Table - column names
	private static final String KEY_IDS_ENTITY_ID = "entity_id";

	// POIS Table - column names
	private static final String KEY_POIS_ENTITY_ID = "entity_id";
	/**
	 * Filled only by createPoi from its categoria argument. The batch poi writers leave it NULL,
	 * and no reader in this class filters on it.
	 */
	private static final String KEY_POIS_CATEGORIA_ID = "categoria_id";
	private static final String KEY_POIS_TS_POI_NOME = "nome";
	private static final String KEY_POIS_TS_POI_DESCRITIVO = "descricao";
	private static final String KEY_POIS_TS_POI_TELEFONE = "telefone";
	private static final String KEY_POIS_TS_POI_WEBSITE = "website";
	private static final String KEY_POIS_TS_POI_EMAIL = "email";
	private static final String KEY_POIS_TS_POI_MORADA = "morada";
	private static final String KEY_POIS_SS_IMAGEM_PESQUISA = "imagem_pesquisa";
	private static final String KEY_POIS_SS_IMAGEM_DESTAQUE = "imagem_destaque";
	/**
	 * coord_x carries latitude and coord_Y carries longitude. createPoi and the batch writers
	 * store getLatitude and getLongitude in that order, the readers map them back the same way,
	 * and the distance code passes coord_x as the latitude argument of Location.distanceBetween.
	 */
	private static final String KEY_POIS_COORD_X = "coord_x";
	private static final String KEY_POIS_COORD_Y = "coord_Y";
	private static final String KEY_POIS_BUNDLE = "bundle";
	private static final String KEY_POIS_BUNDLE_NAME = "bundle_name";
	private static final String KEY_POIS_URL = "url";

	// EXPERIENCIAS Table - column names
	private static final String KEY_EXPERIENCIAS_TID = "tid";
	private static final String KEY_EXPERIENCIAS_NAME = "name";
	private static final String KEY_EXPERIENCIAS_IMAGE_URL = "experiencia_image_url";
	private static final String KEY_EXPERIENCIAS_WEIGHT = "weight";

	// SUGESTOES Table - column names
	private static final String KEY_SUGESTOES_ENTITY_ID = "entity_id";
	/**
	 * Suggestion columns use different names from the poi columns for name and description (name
	 * and description here, nome and descricao in pois). SQL written for one table therefore
	 * cannot be pointed at the other by swapping the table name alone. Only entity_id, bundle, url
	 * and the two image columns have matching names.
	 */
	private static final String KEY_SUGESTOES_TS_POI_NAME = "name";
	private static final String KEY_SUGESTOES_TS_POI_DESCRITIVO = "description";
	private static final String KEY_SUGESTOES_SS_IMAGEM_DESTAQUE = "imagem_destaque";
	private static final String KEY_SUGESTOES_SS_IMAGEM_PESQUISA = "imagem_pesquisa";
	private static final String KEY_SUGESTOES_EXPERIENCIA_ID = "experiencia_id";
	private static final String KEY_SUGESTOES_URL = "url";
	private static final String KEY_SUGESTOES_BUNDLE = "bundle";
	/**
	 * Declared INTEGER in the table, so the numeric strings bound by createSugestao are stored as
	 * integers. As a result, the descending sort in getAllSugestoesFromExperiencia is numeric:
	 * priority 10 comes before priority 9 instead of after it.
	 */
	private static final String KEY_SUGESTOES_ITM_FIELD_PRIORIDADE_AUGESTAO = "itm_field_prioridade_sugestao";

	// MEUS_CONTEUDOS Table - column names
	private static final String KEY_MEUS_CONTEUDOS_POI_ENTITY_ID = "poi_id";
	/**
	 * Holds whatever poi.getCreated() returns when an item is saved. getAllMeusConteudos reads it
	 * back through getCreatedDataMeusConteudos and orders the saved items by it.
	 */
	private static final String KEY_MEUS_CONTEUDOS_ADD_DATE = "data";

	// COMENTARIOS Table - column names
	private static final String KEY_COMENTARIOS_ENTITY_ID = "entity_id";
	private static final String KEY_COMENTARIOS_UID = "uid";
	private static final String KEY_COMENTARIOS_NOME = "nome";
	private static final String KEY_COMENTARIOS_SUBJECT = "subject";
	private static final String KEY_COMENTARIOS_BODY = "body";
	private static final String KEY_COMENTARIOS_RATING = "rating";
	private static final String KEY_COMENTARIOS_NID = "nid";
	private static final String KEY_COMENTARIOS_PS_POI_NOME = "poi_nome";
	/**
	 * changed is TEXT, and getAllComentarios sorts it descending as text. Newest-first ordering
	 * therefore relies on the values sharing one fixed-width format; for example, "1500000000"
	 * comes before "1400000000".
	 */
	private static final String KEY_COMENTARIOS_CHANGED = "changed";

	// MEUS_COMENTARIOS Table - column names
	private static final String KEY_MEUS_COMENTARIOS_ENTITY_ID = "entity_id";
	private static final String KEY_MEUS_COMENTARIOS_UID = "uid";
	private static final String KEY_MEUS_COMENTARIOS_NOME = "nome";
	private static final String KEY_MEUS_COMENTARIOS_SUBJECT = "subject";
	private static final String KEY_MEUS_COMENTARIOS_BODY = "body";
	private static final String KEY_MEUS_COMENTARIOS_RATING = "rating";
	private static final String KEY_MEUS_COMENTARIOS_NID = "nid";
	private static final String KEY_MEUS_COMENTARIOS_PS_POI_NOME = "poi_nome";
	/**
	 * These columns mirror the comentarios columns name for name, so both tables go through the
	 * same Comentario setters in getAllComentarios and getAllMeusComentarios.
	 */
	private static final String KEY_MEUS_COMENTARIOS_CHANGED = "changed";
	
	// IMAGE_POI Table - column names
	  private static final String KEY_IMAGE_POI_ENTITY_ID = "entity_id";
	  private static final String KEY_IMAGE_POI_URL = "url";

	  
	// RELATED_LINKS Table - column names
	  private static final String KEY_KELATED_LINKS_ENTITY_ID = "entity_id";
	  
	// SUGESTOES_RELATED Table - column names
	private static final String KEY_SUGESTOES_RELATED_RELATED_ENTITY_ID = "sugestoes_related_related_entity_id";
	private static final String KEY_SUGESTOES_RELATED_SUGESTAO_ENTITY_ID = "sugestoes_related_sugestao_entity_id";

	// SUGESTOES_IDS Table - column names
	private static final String KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID = "sugestoes_ids_sugestao_entity_id";
	private static final String KEY_SUGESTOES_IDS_IDS_ENTITY_ID = "sugestoes_ids_ids_entity_id";

	 // TAB_POIS Table - column names
	  private static final String KEY_TAB_POI_ENTITY_ID = "entity_id";
	  /**
	   * The column is literally named key. getTabsOfPoi groups on that bare word instead of this
	   * constant, so renaming the constant also requires changing that query.
	   */
	  private static final String KEY_TAB_POI_KEY = "key";
	  private static final String KEY_TAB_POI_VALUE = "value";
	  
	// Table Create Statements
	private static final String CREATE_TABLE_EXPERIENCIAS = "CREATE TABLE "
			+ TABLE_EXPERIENCIAS + "(" + KEY_ID + " INTEGER," + KEY_EXPERIENCIAS_TID + " INTEGER PRIMARY KEY,"
			+ KEY_EXPERIENCIAS_NAME + " TEXT,"
			+ KEY_EXPERIENCIAS_IMAGE_URL + " TEXT,"
			+ KEY_EXPERIENCIAS_WEIGHT + " TEXT)";
	
	/**
	 * id is an INTEGER PRIMARY KEY and the writers never bind it, so SQLite assigns a fresh id to
	 * every insert. entity_id has no unique constraint, so the INSERT OR REPLACE in createSugestao
	 * adds a row each time. The readers group by entity_id to show each suggestion once.
	 */
	private static final String CREATE_TABLE_SUGESTOES = "CREATE TABLE "
			+ TABLE_SUGESTOES + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_SUGESTOES_EXPERIENCIA_ID + " INTEGER,"
			+ KEY_SUGESTOES_ENTITY_ID + " TEXT,"
			+ KEY_SUGESTOES_BUNDLE + " TEXT,"
			+ KEY_SUGESTOES_SS_IMAGEM_DESTAQUE + " TEXT,"
			+ KEY_SUGESTOES_SS_IMAGEM_PESQUISA + " TEXT,"
			+ KEY_SUGESTOES_TS_POI_DESCRITIVO + " TEXT,"
			+ KEY_SUGESTOES_TS_POI_NAME + " TEXT,"
			+ KEY_SUGESTOES_URL + " TEXT,"
			+ KEY_SUGESTOES_ITM_FIELD_PRIORIDADE_AUGESTAO + " INTEGER,"
			+ " FOREIGN KEY ("+ KEY_SUGESTOES_EXPERIENCIA_ID +") REFERENCES " + TABLE_EXPERIENCIAS + " )";
	
	/**
	 * tid is neither a key nor unique, so a category written twice is stored twice;
	 * getAllCategorias groups by tid to list it once.
	 */
	private static final String CREATE_TABLE_CATEGORIAS = "CREATE TABLE "
			+ TABLE_CATEGORIAS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_CATEGORIAS_TID + " TEXT,"
			+ KEY_CATEGORIAS_NAME + " TEXT,"
			+ KEY_CATEGORIAS_WEIGHT + " TEXT)";
	
	private static final String CREATE_TABLE_REGIOES = "CREATE TABLE "
			+ TABLE_REGIOES + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_REGIOES_TID + " TEXT,"
			+ KEY_REGIOES_NAME + " TEXT,"
			+ KEY_REGIOES_PARENT + " TEXT,"
			+ KEY_REGIOES_COORD_X + " TEXT,"
			+ KEY_REGIOES_COORD_Y + " TEXT)";

	private static final String CREATE_TABLE_LOCALIDADES = "CREATE TABLE "
			+ TABLE_LOCALIDADES + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_LOCALIDADE_TID + " TEXT,"
				+ KEY_LOCALIDADE_NAME + " TEXT,"
				+ KEY_LOCALIDADE_PARENT + " TEXT,"
				+ KEY_LOCALIDADE_COORD_X + " TEXT,"
				+ KEY_LOCALIDADE_COORD_Y + " TEXT)";
	
	/**
	 * As with sugestoes, only the auto id is a key, so createPoiDetail and createPois_with_ids add
	 * a row per call for the same entity_id. Search readers group by entity_id, getPoiById reads
	 * whichever matching row SQLite returns first, and deletePoi removes every row with the id.
	 */
	private static final String CREATE_TABLE_POIS = "CREATE TABLE " + TABLE_POIS + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," 
			+ KEY_POIS_CATEGORIA_ID + " INTEGER," 
			+ KEY_POIS_ENTITY_ID + " TEXT," 
			+ KEY_POIS_BUNDLE + " TEXT,"
			+ KEY_POIS_BUNDLE_NAME + " TEXT,"
			+ KEY_POIS_SS_IMAGEM_PESQUISA + " TEXT,"
			+ KEY_POIS_TS_POI_NOME + " TEXT," 
			+ KEY_POIS_TS_POI_DESCRITIVO + " TEXT,"
			+ KEY_POIS_TS_POI_TELEFONE + " TEXT,"
			+ KEY_POIS_TS_POI_WEBSITE + " TEXT,"
			+ KEY_POIS_TS_POI_EMAIL + " TEXT,"
			+ KEY_POIS_TS_POI_MORADA + " TEXT,"
			+ KEY_POIS_COORD_X + " TEXT,"
			+ KEY_POIS_COORD_Y + " TEXT,"
			+ KEY_POIS_URL + " TEXT,"
			+ KEY_POIS_SS_IMAGEM_DESTAQUE + " TEXT,"
			+ " FOREIGN KEY ("+ KEY_POIS_CATEGORIA_ID + ") REFERENCES " + TABLE_CATEGORIAS + " )";
	
	/**
	 * Links a poi entity_id to each id it is tagged with, one row per stored pair.
	 * createPoi_with_ids calls removePoiIds before createPoiIds for each pair so that pair ends up
	 * stored once.
	 */
	private static final String CREATE_TABLE_POI_IDS = "CREATE TABLE " + TABLE_POI_IDS + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," 
			+ KEY_POI_IDS_POI_ENTITY_ID + " INTEGER," 
			+ KEY_POI_IDS_IDS_ENTITY_ID + " INTEGER,"
			+ " FOREIGN KEY ("+ KEY_POI_IDS_IDS_ENTITY_ID +") REFERENCES " + TABLE_IDS  
			+ " FOREIGN KEY ("+ KEY_POI_IDS_POI_ENTITY_ID +") REFERENCES " + TABLE_POIS + " )";
	
	private static final String CREATE_TABLE_IDS = "CREATE TABLE " + TABLE_IDS + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," 
			+ KEY_IDS_ENTITY_ID + " INTEGER," 
			+ " FOREIGN KEY ("+ KEY_IDS_ENTITY_ID +") REFERENCES " + TABLE_POI_IDS + " )";
	
	/**
	 * One row per saved poi or suggestion id, because createMeusConteudos deletes any existing row
	 * for the id before inserting. The data column is what the saved list is sorted by.
	 */
	private static final String CREATE_TABLE_MEUS_CONTEUDOS = "CREATE TABLE "
			+ TABLE_MEUS_CONTEUDOS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_MEUS_CONTEUDOS_POI_ENTITY_ID + " TEXT,"
			+ KEY_MEUS_CONTEUDOS_ADD_DATE + " TEXT,"
			+ " FOREIGN KEY ("+ KEY_MEUS_CONTEUDOS_POI_ENTITY_ID +") REFERENCES " + TABLE_POIS + " )";
	
	/**
	 * Keyed by the comment's own entity_id, so the INSERT OR REPLACE in createComentarios
	 * overwrites a stored comment with the same id instead of adding a second row. nid ties the
	 * comment to a poi: createComentarios clears rows by it and getAllComentarios filters on it.
	 */
	private static final String CREATE_TABLE_COMENTARIOS = "CREATE TABLE "
			+ TABLE_COMENTARIOS + "(" + KEY_COMENTARIOS_ENTITY_ID + " TEXT PRIMARY KEY,"
			+ KEY_COMENTARIOS_UID + " TEXT,"
			+ KEY_COMENTARIOS_NOME + " TEXT,"
			+ KEY_COMENTARIOS_SUBJECT + " TEXT,"
			+ KEY_COMENTARIOS_BODY + " TEXT,"
			+ KEY_COMENTARIOS_RATING + " TEXT,"
			+ KEY_COMENTARIOS_NID + " TEXT,"
			+ KEY_COMENTARIOS_PS_POI_NOME + " TEXT,"
			+ KEY_COMENTARIOS_CHANGED + " TEXT,"
			+ " FOREIGN KEY ("+ KEY_COMENTARIOS_NID +") REFERENCES " + TABLE_POIS + " )";
	
	/**
	 * Same shape and key as comentarios. createMeusComentarios uses plain insert, so a comment
	 * whose id is already in the table is rejected, and db.insert returns -1 for that row.
	 */
	private static final String CREATE_TABLE_MEUS_COMENTARIOS = "CREATE TABLE "
			+ TABLE_MEUS_COMENTARIOS + "(" + KEY_MEUS_COMENTARIOS_ENTITY_ID + " TEXT PRIMARY KEY,"
			+ KEY_MEUS_COMENTARIOS_UID + " TEXT,"
			+ KEY_MEUS_COMENTARIOS_NOME + " TEXT,"
			+ KEY_MEUS_COMENTARIOS_SUBJECT + " TEXT,"
			+ KEY_MEUS_COMENTARIOS_BODY + " TEXT,"
			+ KEY_MEUS_COMENTARIOS_RATING + " TEXT,"
			+ KEY_MEUS_COMENTARIOS_NID + " TEXT,"
			+ KEY_MEUS_COMENTARIOS_PS_POI_NOME + " TEXT,"
			+ KEY_MEUS_COMENTARIOS_CHANGED + " TEXT,"
			+ " FOREIGN KEY ("+ KEY_MEUS_COMENTARIOS_NID +") REFERENCES " + TABLE_POIS + " )";
	
		/**
		 * Each row pairs a suggestion id with a related id. getRelatedFromSugestao looks the
		 * related id up in both pois and sugestoes, so one link can point to either kind of item.
		 */
		private static final String CREATE_TABLE_SUGESTOES_RELATED = "CREATE TABLE "
				+ TABLE_SUGESTOES_RELATED + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_SUGESTOES_RELATED_SUGESTAO_ENTITY_ID + " TEXT,"
				+ KEY_SUGESTOES_RELATED_RELATED_ENTITY_ID + " TEXT,"
				+ " FOREIGN KEY ("+ KEY_SUGESTOES_RELATED_SUGESTAO_ENTITY_ID +") REFERENCES " + TABLE_SUGESTOES 
				+ " FOREIGN KEY ("+ KEY_SUGESTOES_RELATED_RELATED_ENTITY_ID +") REFERENCES " + TABLE_RELATED_LINKS + " )";
		
			private static final String CREATE_TABLE_RELATED_LINKS = "CREATE TABLE "
					+ TABLE_RELATED_LINKS + "("
					+ KEY_KELATED_LINKS_ENTITY_ID + " TEXT PRIMARY KEY " +")";
			
			/**
			 * Rows are keyed by an auto id, so a poi can hold many image urls, including the same
			 * url twice. deleteImagePoi clears all rows of one poi.
			 */
			private static final String CREATE_TABLE_IMAGE_POIS = "CREATE TABLE "
					+ TABLE_IMAGE_POIS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
					+ KEY_IMAGE_POI_ENTITY_ID + " TEXT,"
					+ KEY_IMAGE_POI_URL + " TEXT,"
					+ " FOREIGN KEY ("+ KEY_IMAGE_POI_ENTITY_ID +") REFERENCES " + TABLE_POIS + " )";

			/**
			 * Key/value text blocks per poi. Like images, they accumulate across writes until
			 * deleteTabPoi removes them, and getTabsOfPoi collapses rows that share a key.
			 */
			private static final String CREATE_TABLE_TAB_POIS = "CREATE TABLE "
			+ TABLE_TAB_POIS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_TAB_POI_ENTITY_ID + " TEXT,"
			+ KEY_TAB_POI_KEY + " TEXT,"
			+ KEY_TAB_POI_VALUE + " TEXT,"
			+ " FOREIGN KEY ("+ KEY_TAB_POI_ENTITY_ID +") REFERENCES " + TABLE_POIS + " )";

			/**
			 * Links a suggestion entity_id to the ids it is tagged with.
			 * getAllSugestoesFromExperiencia, getPoiSugestion and getPoiSugestionWithId all select
			 * suggestions through this table.
			 */
			private static final String CREATE_TABLE_SUGESTOES_IDS = "CREATE TABLE "
					+ TABLE_SUGESTOES_IDS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
					+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID + " INTEGER,"
					+ KEY_SUGESTOES_IDS_IDS_ENTITY_ID + " INTEGER,"
					+ " FOREIGN KEY ("+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID +") REFERENCES " + TABLE_SUGESTOES_IDS 
					+ " FOREIGN KEY ("+ KEY_SUGESTOES_IDS_IDS_ENTITY_ID +") REFERENCES " + TABLE_SUGESTOES + " )";
			
	/**
	 * All instances share the database file named by DATABASE_NAME at DATABASE_VERSION.
	 */
	public DatabaseHelper(Context context) {
		// Nothing is opened here. The file is created or upgraded on the first getReadableDatabase
		// or getWritableDatabase call made by any method below.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	// Create tables
	db.execSQL(CREATE_TABLE_EXPERIENCIAS);
	db.execSQL(CREATE_TABLE_SUGESTOES);
	db.execSQL(CREATE_TABLE_CATEGORIAS);
	db.execSQL(CREATE_TABLE_REGIOES);
	db.execSQL(CREATE_TABLE_LOCALIDADES);
	db.execSQL(CREATE_TABLE_POIS);
	db.execSQL(CREATE_TABLE_POI_IDS);
	db.execSQL(CREATE_TABLE_IDS);
	db.execSQL(CREATE_TABLE_MEUS_CONTEUDOS);
	db.execSQL(CREATE_TABLE_COMENTARIOS);
	db.execSQL(CREATE_TABLE_MEUS_COMENTARIOS);
	db.execSQL(CREATE_TABLE_SUGESTOES_RELATED);
	db.execSQL(CREATE_TABLE_RELATED_LINKS);
	db.execSQL(CREATE_TABLE_IMAGE_POIS);
	db.execSQL(CREATE_TABLE_TAB_POIS);
	db.execSQL(CREATE_TABLE_SUGESTOES_IDS);
	}

	/**
	 * Runs when the stored file was built with a version lower than DATABASE_VERSION. It drops all
	 * sixteen tables and rebuilds them instead of migrating, so after a version bump the cache,
	 * the saved items and the saved comments all start empty. Indexes created by the search
	 * methods are dropped with their tables, and the next search creates them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIAS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REGIOES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALIDADES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPERIENCIAS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUGESTOES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POIS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POI_IDS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IDS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEUS_CONTEUDOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMENTARIOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEUS_COMENTARIOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUGESTOES_RELATED);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RELATED_LINKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE_POIS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAB_POIS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUGESTOES_IDS);


        // create new tables
        onCreate(db);
	}
	
	/**
	 * Replaces the stored comments of one poi with the given list. Rows are matched on the comment
	 * entity_id, the table key, so a comment already stored for another poi is overwritten rather
	 * than duplicated.
	 */
	public void createComentarios(ArrayList<Comentario> comentarios, String poi_id) {

		String sql = "INSERT OR REPLACE INTO "
			         + TABLE_COMENTARIOS
			         + " ( "+ KEY_COMENTARIOS_ENTITY_ID +"," + KEY_COMENTARIOS_NOME + "," + KEY_COMENTARIOS_SUBJECT + ","
			         + KEY_COMENTARIOS_BODY + "," + KEY_COMENTARIOS_RATING + "," 
			         + KEY_COMENTARIOS_NID + "," + KEY_COMENTARIOS_PS_POI_NOME  + "," + KEY_COMENTARIOS_CHANGED  
			         + ") VALUES ( ?, ?, ?, ?, ?, ?," + " ?, ?" + " )";
		SQLiteDatabase db = this.getWritableDatabase();
  		// The delete below and the inserts share this transaction, so endTransaction commits the
  		// removal of the old comments and the new rows together.
  		db.beginTransaction();
  		// the place's stored comments go first, so one deleted on the server goes here too
  		db.delete(TABLE_COMENTARIOS, KEY_COMENTARIOS_NID + " = ?", new String[] { poi_id });
  		// Compiled once and reused for every comment. clearBindings after each execute resets all
  		// eight parameters before the next comment is bound.
  		SQLiteStatement stmt = db.compileStatement(sql);
  		try {
  		for(int i = 0; i < comentarios.size(); i++) {
				stmt.bindString(1, comentarios.get(i).getEntity_id());
				stmt.bindString(2, comentarios.get(i).getNome());
				stmt.bindString(3, comentarios.get(i).getSubject());
				stmt.bindString(4, comentarios.get(i).getBody());
				stmt.bindString(5, comentarios.get(i).getRating());
				stmt.bindString(6, comentarios.get(i).getNid());
				stmt.bindString(7, comentarios.get(i).getPs_poi_nome());
				stmt.bindString(8, comentarios.get(i).getChanged());
				stmt.execute();
				stmt.clearBindings();
			}
  		} catch (Exception e) {
  			e.printStackTrace();
		   } finally {
			   db.setTransactionSuccessful();
			   db.endTransaction();  
		}
	}
	
	/**
	 * Adds a single tab row outside any transaction of its own. The row is added even when the poi
	 * already has a tab with this key; getTabsOfPoi then returns only one of them.
	 */
	public void createTabPoi(String id_poi, String key, String value) { 
 		SQLiteDatabase db = this.getWritableDatabase();
 		ContentValues values = new ContentValues();
 		values.put(KEY_TAB_POI_ENTITY_ID, id_poi);
 		values.put(KEY_TAB_POI_KEY, key);
 		values.put(KEY_TAB_POI_VALUE, value);
 		db.insert(TABLE_TAB_POIS, null, values);
 	 } 
 	
 	/**
 	 * Writes one row per tab for the poi in its own transaction; an empty list writes nothing.
 	 * When called from createPoiDetail or createPois_with_ids, which already hold a transaction,
 	 * this becomes a nested transaction, and its rows are committed or rolled back with the outer
 	 * one.
 	 */
 	public void createTabPoi(String id_poi, ArrayList<Tab> tabs) { 
		String sql = "INSERT OR REPLACE INTO "
				+ TABLE_TAB_POIS
				+ " ( "+ KEY_TAB_POI_ENTITY_ID +"," + KEY_TAB_POI_KEY + "," + KEY_TAB_POI_VALUE + ""
				+ ") VALUES ( ?, ?, ? )";
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement stmt = db.compileStatement(sql);
		try {
		for(int k = 0; k < tabs.size(); k++) {
				stmt.bindString(1, id_poi);
				stmt.bindString(2, tabs.get(k).getKey());
				stmt.bindString(3, tabs.get(k).getValue());
				stmt.execute();
				stmt.clearBindings();
		}
		} catch (Exception e) {
			e.printStackTrace(); 
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();  
		}
  	 } 	 

 	 /**
 	  * Adds one image row without a transaction; a url already stored for the poi is stored again.
 	  */
 	 public void createImagePoi(String id_poi, String url) { 
 		SQLiteDatabase db = this.getWritableDatabase();
 		ContentValues values = new ContentValues();
 		values.put(KEY_IMAGE_POI_ENTITY_ID, id_poi);
 		values.put(KEY_IMAGE_POI_URL, url);
 		db.insert(TABLE_IMAGE_POIS, null, values);
 	 } 
 	
 	/**
 	 * INSERT OR REPLACE has no unique column to collide on in image_pois, so each url becomes a
 	 * new row. To replace a poi's image list rather than extend it, deleteImagePoi has to run
 	 * first.
 	 */
 	public void createImagesPoi(String id_poi, ArrayList<String> images) { 
		String sql = "INSERT OR REPLACE INTO "
				+ TABLE_IMAGE_POIS
				+ " ( "+ KEY_IMAGE_POI_ENTITY_ID +"," + KEY_IMAGE_POI_URL + ""
				+ ") VALUES ( ?, ? )";
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement stmt = db.compileStatement(sql);
		try {
		for(int k = 0; k < images.size(); k++) {
				stmt.bindString(1, id_poi);
				stmt.bindString(2, images.get(k));
				stmt.execute();
				stmt.clearBindings();
		}
		} catch (Exception e) {
			e.printStackTrace(); 
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();  
		}
  	 } 

 	 /**
 	  * Removes every image row of the poi in one statement, with the id bound as a parameter; an
 	  * id with no rows deletes nothing.
 	  */
 	 public void deleteImagePoi(String id_poi) {  
	   	  SQLiteDatabase db = this.getWritableDatabase();
		  db.execSQL("delete from "+ TABLE_IMAGE_POIS +" where "+KEY_IMAGE_POI_ENTITY_ID +" = ?", new Object[] { id_poi });
		}

 	 public void deleteTabPoi(String id_poi) {  
	    SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_TAB_POIS +" where "+KEY_TAB_POI_ENTITY_ID +" = ?", new Object[] { id_poi });
	    }	
		 	 
 	 /**
 	  * Returns the urls in the order SQLite yields them, or an empty list when the poi has none.
 	  * String.valueOf turns a NULL url into the text "null" rather than a null entry.
 	  */
 	 public ArrayList<String> getImagesOfPoi(String poi_id) {
 		 String td ;
 		 ArrayList<String> urls = new ArrayList<String>();
 		String selectQuery = "SELECT "+ KEY_IMAGE_POI_URL +" FROM " + TABLE_IMAGE_POIS + " where " + KEY_IMAGE_POI_ENTITY_ID + " = ?";
 		SQLiteDatabase db = this.getReadableDatabase();
 		Cursor c = db.rawQuery(selectQuery, new String[] { poi_id });

 		if (c.moveToFirst()) {
 			do {
 				td = new String();
 				td = String.valueOf(c.getString(c.getColumnIndex(KEY_IMAGE_POI_URL)));
 				urls.add(td);
 			} while (c.moveToNext());
 		}
 		c.close();
 		return urls;
 	}
 	
 	/**
 	 * GROUP BY key returns one row per distinct key, so two tabs stored with the same key come
 	 * back as one tab whose value is taken from one of those rows. As in getImagesOfPoi, a NULL
 	 * key or value becomes the string "null".
 	 */
 	public ArrayList<Tab> getTabsOfPoi(String poi_id) {
 		 Tab td ;
 		 ArrayList<Tab> tabs = new ArrayList<Tab>();
 		String selectQuery = "SELECT * FROM "+ TABLE_TAB_POIS + " where " + KEY_TAB_POI_ENTITY_ID + " = ? group by key";
 		SQLiteDatabase db = this.getReadableDatabase();
 		Cursor c = db.rawQuery(selectQuery, new String[] { poi_id });

 		if (c.moveToFirst()) {
 			do {
 				td = new Tab();
 				td.setKey(String.valueOf(c.getString(c.getColumnIndex(KEY_TAB_POI_KEY))));
 				td.setValue(String.valueOf(c.getString(c.getColumnIndex(KEY_TAB_POI_VALUE))));
 				tabs.add(td);
 			} while (c.moveToNext());
 		}
 		c.close();
 		return tabs;
 	}
 	
	/**
	 * Rewrites the saved-comment table from the given list, inserting one row at a time through
	 * ContentValues and without a transaction.
	 */
	public void createMeusComentarios(ArrayList<Comentario> comentarios) {

		SQLiteDatabase db = this.getWritableDatabase();
		
		// An empty list skips both the delete and the loop, leaving the stored comments as they
		// were. A non-empty list first clears the whole table, whatever poi the rows belong to.
		if(!comentarios.isEmpty()) {
			db.execSQL("delete from "+ TABLE_MEUS_COMENTARIOS );
  		}
  		
  		for(int i = 0; i < comentarios.size(); i++){
 			ContentValues values = new ContentValues();
			values.put(KEY_MEUS_COMENTARIOS_ENTITY_ID, comentarios.get(i).getEntity_id());
			values.put(KEY_MEUS_COMENTARIOS_NOME, comentarios.get(i).getNome());
			values.put(KEY_MEUS_COMENTARIOS_SUBJECT, comentarios.get(i).getSubject());
			values.put(KEY_MEUS_COMENTARIOS_BODY, comentarios.get(i).getBody());
			values.put(KEY_MEUS_COMENTARIOS_RATING, comentarios.get(i).getRating());
			values.put(KEY_MEUS_COMENTARIOS_NID, comentarios.get(i).getNid());
			values.put(KEY_MEUS_COMENTARIOS_PS_POI_NOME, comentarios.get(i).getPs_poi_nome());
			values.put(KEY_MEUS_COMENTARIOS_CHANGED, comentarios.get(i).getChanged());
			db.insert(TABLE_MEUS_COMENTARIOS, null, values);
		 }
  	 }
	 
 	 /**
 	  * tid is the table's INTEGER PRIMARY KEY, so inserting an experience whose id is already
 	  * stored fails, and db.insert returns -1. For a new numeric id, the returned rowid equals
 	  * tid, because an INTEGER PRIMARY KEY column is the rowid.
 	  */
 	 public long createExperiencia(Experiencia experiencia) { 
 		SQLiteDatabase db = this.getWritableDatabase();
 		ContentValues values = new ContentValues();
 		values.put(KEY_EXPERIENCIAS_TID, experiencia.getId());
 		values.put(KEY_EXPERIENCIAS_NAME, experiencia.getName());
 		values.put(KEY_EXPERIENCIAS_IMAGE_URL, experiencia.getUrlImage());
 		values.put(KEY_EXPERIENCIAS_WEIGHT, experiencia.getWeight());
 		long experiencia_id = db.insert(TABLE_EXPERIENCIAS, null, values);
			
		return experiencia_id;
 	 } 

	 /**
	  * Writes a batch of suggestions under one transaction. For each suggestion it refreshes the
	  * id links, inserts the row, then refreshes the related links. The experiencia argument goes
	  * into experiencia_id, which deleteAllSugestoesFromExpeiencia deletes by;
	  * getAllSugestoesFromExperiencia selects through sugestoes_ids instead.
	  */
	 public void createSugestao(ArrayList<Sugestao> sugestoes, int experiencia) { 
			String sql = "INSERT OR REPLACE INTO "
					+ TABLE_SUGESTOES
					+ " ( " + KEY_SUGESTOES_ENTITY_ID +","+ KEY_SUGESTOES_EXPERIENCIA_ID +"," + KEY_SUGESTOES_TS_POI_NAME + "," + KEY_SUGESTOES_BUNDLE
							+"," + KEY_SUGESTOES_SS_IMAGEM_DESTAQUE + "," + KEY_SUGESTOES_SS_IMAGEM_PESQUISA + "," + KEY_SUGESTOES_TS_POI_DESCRITIVO + "," + KEY_SUGESTOES_URL 
							+ "," + KEY_SUGESTOES_ITM_FIELD_PRIORIDADE_AUGESTAO
							+ ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?" + " )";
			SQLiteDatabase db = this.getWritableDatabase();
	  		db.beginTransaction();
	  		SQLiteStatement stmt = db.compileStatement(sql);
	  		try {
	  		for(int i = 0; i < sugestoes.size(); i++) {
  					stmt.bindString(1, sugestoes.get(i).getEntity_id());
  					// Bound as text into an INTEGER column, so "12" is stored as the integer 12
  					// and still matches the integer literal used by
  					// deleteAllSugestoesFromExpeiencia.
  					stmt.bindString(2, String.valueOf(experiencia));
  					stmt.bindString(3, sugestoes.get(i).getTs_poi_nome());
  					stmt.bindString(4, sugestoes.get(i).getBundle());
  					stmt.bindString(5, sugestoes.get(i).getImageUrl());
  					stmt.bindString(6, sugestoes.get(i).getSs_imagem_pesquisa());
  					stmt.bindString(7, sugestoes.get(i).getTs_poi_descritivo()); 
  					stmt.bindString(8, sugestoes.get(i).getUrl());  
  					stmt.bindString(9, sugestoes.get(i).getItm_field_prioridade_sugestao()); 
  					
  					// Deleting each (suggestion, id) pair before inserting it keeps that pair
  					// stored once. Links to ids that are no longer in getTtid stay in the table.
  					// The helpers obtain the same database from getWritableDatabase, so their
  					// writes fall inside the transaction opened above.
  					for(int l = 0; l <sugestoes.get(i).getTtid().size(); l++) {
 	  					removeSugestaoIds(sugestoes.get(i), sugestoes.get(i).getTtid().get(l));
 	  					createSugestaoIds(sugestoes.get(i), sugestoes.get(i).getTtid().get(l));
  					}
  				    	
  					// Executed after the link loop with the bindings set above; the helper calls
  					// never touch stmt, so the nine bound values are still in place.
  					stmt.execute();
  					stmt.clearBindings();
	  		   
  					// Same delete-then-insert pattern for related links, run after the suggestion
  					// row exists. getRelatedFromSugestao joins through the suggestion row, so a
  					// link only shows up once that row is stored.
  					for(int j = 0; j <sugestoes.get(i).getRelatedLinks().size(); j++) {
	  					deleteRelatedOfSugestao(sugestoes.get(i).getEntity_id(), sugestoes.get(i).getRelatedLinks().get(j).getEntity_id());
	  					createRelatedOfSugestao(sugestoes.get(i).getEntity_id(), sugestoes.get(i).getRelatedLinks().get(j).getEntity_id());
					}
	  					    
	  		  	}
	  		} catch (Exception e) {
	  			e.printStackTrace(); 
			   } finally {
				   db.setTransactionSuccessful();
				   db.endTransaction();
			}
	 	 } 
		 
	 /**
	  * Single-item form of the batch writer above: the same statement and the same id-link
	  * refresh, but related links are not touched, so existing sugestoes_related rows for the
	  * suggestion are neither removed nor added.
	  */
	 public void createSugestao(Sugestao sugestao, int experiencia) { 
				String sql = "INSERT OR REPLACE INTO "
						+ TABLE_SUGESTOES
						+ " ( " + KEY_SUGESTOES_ENTITY_ID +","+ KEY_SUGESTOES_EXPERIENCIA_ID +"," + KEY_SUGESTOES_TS_POI_NAME + "," + KEY_SUGESTOES_BUNDLE
								+"," + KEY_SUGESTOES_SS_IMAGEM_DESTAQUE + "," + KEY_SUGESTOES_SS_IMAGEM_PESQUISA + "," + KEY_SUGESTOES_TS_POI_DESCRITIVO + "," + KEY_SUGESTOES_URL 
								+ "," + KEY_SUGESTOES_ITM_FIELD_PRIORIDADE_AUGESTAO
								+ ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?" + " )";
				SQLiteDatabase db = this.getWritableDatabase();
		  		db.beginTransaction();
		  		SQLiteStatement stmt = db.compileStatement(sql);
		  		try {
	  					stmt.bindString(1, sugestao.getEntity_id());
	  					stmt.bindString(2, String.valueOf(experiencia));
	  					stmt.bindString(3, sugestao.getTs_poi_nome());
	  					stmt.bindString(4, sugestao.getBundle());
	  					stmt.bindString(5, sugestao.getImageUrl());
	  					stmt.bindString(6, sugestao.getSs_imagem_pesquisa());
	  					stmt.bindString(7, sugestao.getTs_poi_descritivo()); 
	  					stmt.bindString(8, sugestao.getUrl());  
	  					stmt.bindString(9, sugestao.getItm_field_prioridade_sugestao()); 
	  					
	  					for(int l = 0; l <sugestao.getTtid().size(); l++) {
	 	  					removeSugestaoIds(sugestao, sugestao.getTtid().get(l));
	 	  					createSugestaoIds(sugestao, sugestao.getTtid().get(l));
	  					}
	  				    	
	  					stmt.execute();
	  					stmt.clearBindings();

				   } catch (Exception e) {
		  			e.printStackTrace(); 
				   } finally {
					   db.setTransactionSuccessful();
					   db.endTransaction();
				}
		 	 } 
	 
		 /**
		  * Adds one link row without checking for an existing pair. Inside this class it is only
		  * called right after deleteRelatedOfSugestao for the same pair, which keeps the pair
		  * stored once.
		  */
		 public void createRelatedOfSugestao(String id_sugestao, String id_poi) { 
	 		SQLiteDatabase db = this.getWritableDatabase();
	 		ContentValues values = new ContentValues();
	 		values.put(KEY_SUGESTOES_RELATED_SUGESTAO_ENTITY_ID, id_sugestao);
	 		values.put(KEY_SUGESTOES_RELATED_RELATED_ENTITY_ID, id_poi);
	 		db.insert(TABLE_SUGESTOES_RELATED, null, values);
		 } 
		 
		 /**
		  * Plain insert with a new auto id on each call, so calling it twice for one category
		  * stores two rows; getAllCategorias groups by tid to list it once.
		  */
		 public void createCategoria(Categoria categoria) { 
		 		SQLiteDatabase db = this.getWritableDatabase();
		 		ContentValues values = new ContentValues();
		 		values.put(KEY_CATEGORIAS_TID, categoria.getId());
		 		values.put(KEY_CATEGORIAS_NAME, categoria.getName());
		 		values.put(KEY_CATEGORIAS_WEIGHT, categoria.getWeight());
		 		db.insert(TABLE_CATEGORIAS, null, values); 
		 }
		 
		 /**
		  * Batch form in one transaction. weight is bound through String.valueOf, so an int weight
		  * of 3 is stored as the text "3", which getAllCategorias later parses back with
		  * Integer.valueOf.
		  */
		 public void createCategoria(ArrayList<Categoria> categorias) { 
				String sql = "INSERT OR REPLACE INTO "
						+ TABLE_CATEGORIAS
						+ " ( " + KEY_CATEGORIAS_TID +"," + KEY_CATEGORIAS_NAME +"," + KEY_CATEGORIAS_WEIGHT
						+ ") VALUES ( ?, ?, ? )";
				SQLiteDatabase db = this.getWritableDatabase();
		  		db.beginTransaction();
		  		SQLiteStatement stmt = db.compileStatement(sql);
		  		
		  		try {
			  		for(int k = 0; k < categorias.size(); k++) {
  			 			stmt.bindString(1, categorias.get(k).getId());
  			 			stmt.bindString(2, categorias.get(k).getName());
  			 			stmt.bindString(3, String.valueOf(categorias.get(k).getWeight()));
  			 			stmt.execute();
  			 			stmt.clearBindings();
  	 		 		}
		  		} catch (Exception e) {
		  			e.printStackTrace(); 
				   } finally {
					   db.setTransactionSuccessful();
					   db.endTransaction();
				} 
			}
		 
		 /**
		  * Inserts one region and returns the new rowid, or -1 if the insert fails.
		  */
		 public long createRegiao(Regiao regiao) { 
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_REGIOES_TID, regiao.getTid());
			values.put(KEY_REGIOES_NAME, regiao.getName());
			values.put(KEY_REGIOES_PARENT, regiao.getParent());
			values.put(KEY_REGIOES_COORD_X, regiao.getCoord_x());
			values.put(KEY_REGIOES_COORD_Y, regiao.getCoord_y());
			long regiao_id = db.insert(TABLE_REGIOES, null, values);
				
			return regiao_id;
		 } 
		 
		 /**
		  * Each region becomes a new row, since only the auto id is a key. To refresh the region
		  * list rather than add to it, deleteAllRegioes has to run first; getAllRegioes groups by
		  * tid either way.
		  */
		 public void createRegiao(ArrayList<Regiao> regioes) { 
				String sql = "INSERT OR REPLACE INTO "
						+ TABLE_REGIOES
						+ " ( " + KEY_REGIOES_TID +"," + KEY_REGIOES_NAME +"," + KEY_REGIOES_PARENT +"," + KEY_REGIOES_COORD_X +"," + KEY_REGIOES_COORD_Y
						+ ") VALUES ( ?, ?, ?, ?, ? )";
				SQLiteDatabase db = this.getWritableDatabase();
		  		db.beginTransaction();
		  		SQLiteStatement stmt = db.compileStatement(sql);
		  		
		  		try {
			  		for(int k = 0; k < regioes.size(); k++) {
  			 			stmt.bindString(1, regioes.get(k).getTid());
  			 			stmt.bindString(2, regioes.get(k).getName());
  			 			stmt.bindString(3, regioes.get(k).getParent());
  			 			stmt.bindString(4, regioes.get(k).getCoord_x());
  			 			stmt.bindString(5, regioes.get(k).getCoord_y());
  			 			stmt.execute();
  			 			stmt.clearBindings();
  	 		 		}
		  		} catch (Exception e) {
		  			e.printStackTrace(); 
				   } finally {
					   db.setTransactionSuccessful();
					   db.endTransaction();
				} 
			}
		 
		 /**
		  * Same pattern as the region batch; getId of each locality is stored in the tid column
		  * that getLocalitiesFromRegion groups on.
		  */
		 public void createLocalidade(ArrayList<Localidade> localidades) { 
				String sql = "INSERT OR REPLACE INTO "
						+ TABLE_LOCALIDADES
						+ " ( " + KEY_LOCALIDADE_TID +"," + KEY_LOCALIDADE_NAME +"," + KEY_LOCALIDADE_PARENT +"," + KEY_LOCALIDADE_COORD_X +"," + KEY_LOCALIDADE_COORD_Y
						+ ") VALUES ( ?, ?, ?, ?, ? )";
				SQLiteDatabase db = this.getWritableDatabase();
		  		db.beginTransaction();
		  		SQLiteStatement stmt = db.compileStatement(sql);
		  		
		  		try {
			  		for(int k = 0; k < localidades.size(); k++) {
  			 			stmt.bindString(1, localidades.get(k).getId());
  			 			stmt.bindString(2, localidades.get(k).getName());
  			 			stmt.bindString(3, localidades.get(k).getParent());
  			 			stmt.bindString(4, localidades.get(k).getCoord_x());
  			 			stmt.bindString(5, localidades.get(k).getCoord_y());
  			 			stmt.execute();
  			 			stmt.clearBindings();
  	 		 		}
		  		} catch (Exception e) {
		  			e.printStackTrace(); 
				   } finally {
					   db.setTransactionSuccessful();
					   db.endTransaction();
				} 
			}
		 
		 /**
		  * Inserts one poi row without a transaction. Unlike the other poi writers, it sets
		  * categoria_id from the categoria argument, and it writes no image, tab or id links.
		  * Returns the new rowid, or -1 if the insert fails.
		  */
		 public long createPoi(PontoInteresse poi, String categoria) { 
					SQLiteDatabase db = this.getWritableDatabase();
				
					ContentValues values = new ContentValues();
					values.put(KEY_POIS_ENTITY_ID, poi.getEntity_id());
					values.put(KEY_POIS_BUNDLE, poi.getBundle());
					values.put(KEY_POIS_BUNDLE_NAME, poi.getBundle_name());
					values.put(KEY_POIS_SS_IMAGEM_PESQUISA, poi.getSs_imagem_pesquisa());
					values.put(KEY_POIS_TS_POI_NOME, poi.getTs_poi_nome());
					values.put(KEY_POIS_TS_POI_DESCRITIVO, poi.getTs_poi_descritivo());
					values.put(KEY_POIS_TS_POI_TELEFONE, poi.getTs_poi_telefone());
					values.put(KEY_POIS_TS_POI_WEBSITE, poi.getTs_poi_website());
					values.put(KEY_POIS_TS_POI_EMAIL, poi.getTs_poi_email());
					values.put(KEY_POIS_TS_POI_MORADA, poi.getTs_poi_morada());
					values.put(KEY_POIS_COORD_X, poi.getLatitude());
					values.put(KEY_POIS_COORD_Y, poi.getLongitude());
					values.put(KEY_POIS_URL, poi.getUrl());
					values.put(KEY_POIS_SS_IMAGEM_DESTAQUE, poi.getSs_imagem_destaque());
					
					values.put(KEY_POIS_CATEGORIA_ID, categoria);
					long poi_id = db.insert(TABLE_POIS, null, values);
							
					return poi_id;
		 }
		 
		 /**
		  * Stores one poi together with its id links and tabs. There is no catch here: if anything
		  * throws out of the try block, setTransactionSuccessful is skipped, endTransaction rolls
		  * back the poi row, its links and its tabs together, and the exception reaches the
		  * caller.
		  */
		 public void createPoiDetail(PontoInteresse poi) { 
   			String sql = "INSERT OR REPLACE INTO "
   					+ TABLE_POIS
   					+ " ( " + KEY_POIS_ENTITY_ID +"," + KEY_POIS_BUNDLE +","+ KEY_POIS_BUNDLE_NAME +"," + KEY_POIS_SS_IMAGEM_PESQUISA +"," + KEY_POIS_TS_POI_NOME
   							+"," + KEY_POIS_TS_POI_DESCRITIVO + "," + KEY_POIS_TS_POI_TELEFONE + "," + KEY_POIS_TS_POI_WEBSITE 
   							+ "," + KEY_POIS_TS_POI_EMAIL + "," + KEY_POIS_TS_POI_MORADA + "," + KEY_POIS_COORD_X + "," + KEY_POIS_COORD_Y + "," + KEY_POIS_URL
   							+ "," + KEY_POIS_SS_IMAGEM_DESTAQUE
   							+ ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + " )";
   			SQLiteDatabase db = this.getWritableDatabase();
   			db.beginTransaction();
   			SQLiteStatement stmt = db.compileStatement(sql);
   			try {
   				stmt.bindString(1, poi.getEntity_id());
   				stmt.bindString(2, poi.getBundle());
   				stmt.bindString(3, poi.getBundle_name());
   				stmt.bindString(4, poi.getSs_imagem_pesquisa());
   				stmt.bindString(5, poi.getTs_poi_nome());
   				stmt.bindString(6, poi.getTs_poi_descritivo());
 				stmt.bindString(7, poi.getTs_poi_telefone());
  				stmt.bindString(8, poi.getTs_poi_website());
   				stmt.bindString(9, poi.getTs_poi_email());
   				stmt.bindString(10, poi.getTs_poi_morada());
   				stmt.bindString(11, poi.getLatitude());
   				stmt.bindString(12, poi.getLongitude());
   				stmt.bindString(13, poi.getUrl());
   				stmt.bindString(14, poi.getSs_imagem_destaque());
   					
   				stmt.execute();
   				stmt.clearBindings();
   			
				// createPoiIds and createTabPoi open their own transactions. Nested inside this
				// one, their rows are committed or rolled back along with it.
				createPoiIds(poi);
  				
  				createTabPoi(poi.getEntity_id(), poi.getTabs());
  	  				    
   			 db.setTransactionSuccessful();
   			} finally {
   			 db.endTransaction();
   			}
	 }
		 
		 /**
		  * For each poi in the list, writes the row, then its id links, then its tabs, all under
		  * one transaction. Links and tabs are added, not replaced: rows from earlier writes for
		  * the same poi stay unless removePoiIds or deleteTabPoi ran first.
		  */
		 public void createPois_with_ids(ArrayList<PontoInteresse> pois) { 
					String sql = "INSERT OR REPLACE INTO "
							+ TABLE_POIS
							+ " ( " + KEY_POIS_ENTITY_ID +"," + KEY_POIS_BUNDLE +","+ KEY_POIS_BUNDLE_NAME +"," + KEY_POIS_SS_IMAGEM_PESQUISA +"," + KEY_POIS_TS_POI_NOME
									+"," + KEY_POIS_TS_POI_DESCRITIVO + "," + KEY_POIS_TS_POI_TELEFONE + "," + KEY_POIS_TS_POI_WEBSITE 
									+ "," + KEY_POIS_TS_POI_EMAIL + "," + KEY_POIS_TS_POI_MORADA + "," + KEY_POIS_COORD_X + "," + KEY_POIS_COORD_Y + "," + KEY_POIS_URL
									+ "," + KEY_POIS_SS_IMAGEM_DESTAQUE
									+ ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + " )";
					SQLiteDatabase db = this.getWritableDatabase();
					db.beginTransaction();
					SQLiteStatement stmt = db.compileStatement(sql);

				  		try {
					  		for(int k = 0; k < pois.size(); k++) {
			  			 			stmt.bindString(1, pois.get(k).getEntity_id());
			  			 			stmt.bindString(2, pois.get(k).getBundle());
			  			 			stmt.bindString(3, pois.get(k).getBundle_name());
			  			 			stmt.bindString(4, pois.get(k).getSs_imagem_pesquisa());
			  			 			stmt.bindString(5, pois.get(k).getTs_poi_nome());
			  			 			stmt.bindString(6, pois.get(k).getTs_poi_descritivo());
	  							stmt.bindString(7, pois.get(k).getTs_poi_telefone());
			  			 			stmt.bindString(8, pois.get(k).getTs_poi_website());
	  							stmt.bindString(9, pois.get(k).getTs_poi_email());
	  							stmt.bindString(10, pois.get(k).getTs_poi_morada());
	  							stmt.bindString(11, pois.get(k).getLatitude());
	  							stmt.bindString(12, pois.get(k).getLongitude());
	  							stmt.bindString(13, pois.get(k).getUrl());
	  							stmt.bindString(14, pois.get(k).getSs_imagem_destaque());
	  							
	  							stmt.execute();
	  							stmt.clearBindings();
	  							
	  							createPoiIds(pois.get(k));
	  							
	  							createTabPoi(pois.get(k).getEntity_id(), pois.get(k).getTabs());
			  			 			
			  	 		 		}
				  		} catch (Exception e) {
				  			e.printStackTrace(); 
						   } finally {
							   db.setTransactionSuccessful();
							   db.endTransaction();
						}
			 }
		 
		 /**
		  * Writes one poi through ContentValues. For each id in getTid, it deletes the existing
		  * poi_ids pair and adds it again, so the pair is stored once. The link writes run before
		  * the poi insert, inside the transaction opened here.
		  */
		 public void createPoi_with_ids(PontoInteresse poi) { 
				SQLiteDatabase db = this.getWritableDatabase();
		
				ContentValues values = new ContentValues();
				db.beginTransaction();
					
				values.put(KEY_POIS_ENTITY_ID, poi.getEntity_id());
				values.put(KEY_POIS_BUNDLE, poi.getBundle());
				values.put(KEY_POIS_BUNDLE_NAME, poi.getBundle_name());
				values.put(KEY_POIS_SS_IMAGEM_PESQUISA, poi.getSs_imagem_pesquisa());
				values.put(KEY_POIS_TS_POI_NOME, poi.getTs_poi_nome());
				values.put(KEY_POIS_TS_POI_DESCRITIVO, poi.getTs_poi_descritivo());
				values.put(KEY_POIS_TS_POI_TELEFONE, poi.getTs_poi_telefone());
				values.put(KEY_POIS_TS_POI_WEBSITE, poi.getTs_poi_website());
				values.put(KEY_POIS_TS_POI_EMAIL, poi.getTs_poi_email());
				values.put(KEY_POIS_TS_POI_MORADA, poi.getTs_poi_morada());
				values.put(KEY_POIS_COORD_X, poi.getLatitude());
				values.put(KEY_POIS_COORD_Y, poi.getLongitude());
				values.put(KEY_POIS_URL, poi.getUrl());
				values.put(KEY_POIS_SS_IMAGEM_DESTAQUE, poi.getSs_imagem_destaque());
			
				for(int i = 0; i <poi.getTid().size(); i++) {
					removePoiIds(poi, poi.getTid().get(i));
					createPoiIds(poi, poi.getTid().get(i));
				}
			  			 			
				db.insert(TABLE_POIS, null, values);
		   		db.setTransactionSuccessful();
				db.endTransaction();
					
		 }

		 
		 /**
		  * Adds one (poi, id) link with a plain insert and returns its rowid, or -1 if the insert
		  * fails.
		  */
		 public long createPoiIds(PontoInteresse poi, String id) { 
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_POI_IDS_POI_ENTITY_ID, poi.getEntity_id());
			values.put(KEY_POI_IDS_IDS_ENTITY_ID, id);
			long poi_ids = db.insert(TABLE_POI_IDS, null, values);
				
			return poi_ids;
		 } 
		 
		 /**
		  * Adds a poi_ids row for every id in poi.getTid(), with no delete beforehand, in its own
		  * transaction or nested in the caller's. An empty getTid() writes nothing.
		  */
		 public void createPoiIds(PontoInteresse poi) {
					String sql = "INSERT OR REPLACE INTO "
							+ TABLE_POI_IDS
							+ " ( "+ KEY_POI_IDS_POI_ENTITY_ID +"," + KEY_POI_IDS_IDS_ENTITY_ID + ""
							+ ") VALUES ( ?, ? )";
					SQLiteDatabase db = this.getWritableDatabase();
					db.beginTransaction();
					SQLiteStatement stmt = db.compileStatement(sql);
					try {
					for(int j = 0; j < poi.getTid().size(); j++) {
							stmt.bindString(1, poi.getEntity_id());
							stmt.bindString(2, poi.getTid().get(j));
							stmt.execute();
							stmt.clearBindings();
					}
					} catch (Exception e) {
						e.printStackTrace(); 
					} finally {
						db.setTransactionSuccessful();
						db.endTransaction();  
					}
		 }
		 
		 /**
		  * Adds one (suggestion, id) link. The callers in this class call removeSugestaoIds for
		  * the same pair first.
		  */
		 public void createSugestaoIds(Sugestao sugestao, String id) { 
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID, sugestao.getEntity_id());
			values.put(KEY_SUGESTOES_IDS_IDS_ENTITY_ID, id);
			db.insert(TABLE_SUGESTOES_IDS, null, values);
		 } 
		 
		 /**
		  * Saves one item. Deleting its existing row first keeps a single row per id, so saving
		  * again replaces the stored date. Returns the new rowid, or -1 if the insert fails.
		  */
		 public long createMeusConteudos(Poi_Suggestion poi) { 
				SQLiteDatabase db = this.getWritableDatabase();
				db.execSQL("delete from "+ TABLE_MEUS_CONTEUDOS +" where " +KEY_MEUS_CONTEUDOS_POI_ENTITY_ID + " = ?", new Object[] { poi.getEntity_id() });
				ContentValues values = new ContentValues();
				values.put(KEY_MEUS_CONTEUDOS_POI_ENTITY_ID, poi.getEntity_id());
				values.put(KEY_MEUS_CONTEUDOS_ADD_DATE, poi.getCreated());
				long meus_conteudos = db.insert(TABLE_MEUS_CONTEUDOS, null, values);
					
			return meus_conteudos;
		 } 

		 /**
		  * Returns every stored experience ordered by name under Android's UNICODE collation, a
		  * locale-aware ordering rather than raw byte order. An empty table gives an empty list.
		  */
		 public List<Experiencia> getAllExperiencias() { 	
				Experiencia td;
				List<Experiencia> experiencias = new ArrayList<Experiencia>();
			    String selectQuery = "SELECT * FROM " + TABLE_EXPERIENCIAS + " ORDER BY " + KEY_EXPERIENCIAS_NAME + " COLLATE UNICODE";
			    SQLiteDatabase db = this.getReadableDatabase();
			    Cursor c = db.rawQuery(selectQuery, null);

			    if (c.moveToFirst()) {
			        do {
			        	 	td = new Experiencia();
			        	 	td.setId(String.valueOf(c.getInt(c.getColumnIndex(KEY_EXPERIENCIAS_TID))));
			        	 	td.setName(c.getString(c.getColumnIndex(KEY_EXPERIENCIAS_NAME)));
			        	 	td.setUrlImage(c.getString(c.getColumnIndex(KEY_EXPERIENCIAS_IMAGE_URL)));
			    			// weight was stored as TEXT, so Integer.valueOf parses it back. A NULL
			    			// or non-numeric weight throws NumberFormatException, and the method
			    			// returns no list.
			    			td.setWeight(Integer.valueOf(c.getString(c.getColumnIndex(KEY_EXPERIENCIAS_WEIGHT))));

	        	 			experiencias.add(td);
			        	} while (c.moveToNext());
			    }
			    c.close();
		        return experiencias;
		}
		 
		/**
		 * Returns the suggestions tagged with the experience id in sugestoes_ids, highest priority
		 * first and then by name, each with its related links loaded.
		 */
		public List<Sugestao> getAllSugestoesFromExperiencia(int experiencia) {	
			Sugestao td;
			List<Sugestao> sugestoes = new ArrayList<Sugestao>();
		    // The int is written into the SQL as a quoted literal, so 5 becomes ids column = '5'.
		    // Because that column has INTEGER affinity, SQLite converts '5' to 5 before comparing.
		    // GROUP BY entity_id collapses suggestions stored more than once.
		    String selectQuery = "SELECT s.* FROM " + TABLE_SUGESTOES + " as s where s." + KEY_SUGESTOES_ENTITY_ID + 
		    " in ( select si." + KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID + "  from " + TABLE_SUGESTOES_IDS +" as si  where si." 
		    + KEY_SUGESTOES_IDS_IDS_ENTITY_ID + " = '" + experiencia + "') group by s." + KEY_SUGESTOES_ENTITY_ID + "  order by s." + KEY_SUGESTOES_ITM_FIELD_PRIORIDADE_AUGESTAO + " desc" + ", s." 
		    + KEY_SUGESTOES_TS_POI_NAME  + " COLLATE UNICODE";
		    SQLiteDatabase db = this.getReadableDatabase();
		    Cursor c = db.rawQuery(selectQuery, null);
		    if (c.moveToFirst()) {
		        do {
		        	 	td = new Sugestao();
		        	 	td.setEntity_id(String.valueOf(c.getInt(c.getColumnIndex(KEY_SUGESTOES_ENTITY_ID))));
		        	 	td.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_SUGESTOES_TS_POI_NAME)));
		    			td.setBundle(c.getString(c.getColumnIndex(KEY_SUGESTOES_BUNDLE)));
		    			td.setSs_imagem_pesquisa(c.getString(c.getColumnIndex(KEY_SUGESTOES_SS_IMAGEM_PESQUISA)));
		    			td.setTs_poi_descritivo(c.getString(c.getColumnIndex(KEY_SUGESTOES_TS_POI_DESCRITIVO)));
		    			td.setUrl(c.getString(c.getColumnIndex(KEY_SUGESTOES_URL)));
		    			td.setImageUrl(c.getString(c.getColumnIndex(KEY_SUGESTOES_SS_IMAGEM_DESTAQUE)));
		    			td.setItm_field_prioridade_sugestao(c.getString(c.getColumnIndex(KEY_SUGESTOES_ITM_FIELD_PRIORIDADE_AUGESTAO)));

     	 			
		    			ArrayList<RelatedLink> related = new ArrayList<RelatedLink>();
		    			// getRelatedFromSugestao runs two more queries per suggestion, so the cost
		    			// of this method grows with the number of suggestions returned.
		    			related.addAll(getRelatedFromSugestao(td.getEntity_id()));
		    			
		    			td.setRelatedLinks(related);
		    			sugestoes.add(td);
        	 			
	        	 			
		        	} while (c.moveToNext());
		    }
		    c.close();
	        return sugestoes;
	}

		/**
		 * GROUP BY tid returns one row per category id even when createCategoria stored it several
		 * times; the other columns come from one of the grouped rows. weight is parsed as in
		 * getAllExperiencias, with the same NumberFormatException on a NULL or non-numeric value.
		 */
		public List<Categoria> getAllCategorias() {
			Categoria td;
			List<Categoria> categorias = new ArrayList<Categoria>();
		    String selectQuery = "SELECT distinct("+ KEY_CATEGORIAS_TID +"), "+ KEY_ID +", "+ KEY_CATEGORIAS_NAME +", "+ KEY_CATEGORIAS_WEIGHT+" FROM " + TABLE_CATEGORIAS + " GROUP BY "+ KEY_CATEGORIAS_TID + " ORDER BY " + KEY_CATEGORIAS_NAME + " COLLATE UNICODE";
		    SQLiteDatabase db = this.getReadableDatabase();
		    Cursor c = db.rawQuery(selectQuery, null);

		    if (c.moveToFirst()) {
		        do {
		        	 	td = new Categoria();
		        	 	td.setId(c.getString(c.getColumnIndex(KEY_CATEGORIAS_TID)));
        	 			td.setName(c.getString(c.getColumnIndex(KEY_CATEGORIAS_NAME)));
        	 			td.setWeight(Integer.valueOf(c.getString(c.getColumnIndex(KEY_CATEGORIAS_WEIGHT))));

        	 			categorias.add(td);
		        	} while (c.moveToNext());
		    }
		    c.close();
	        return categorias;
	}
		
		/**
		 * Like getAllCategorias: one row per region tid, ordered by name under the UNICODE
		 * collation, with coordinates returned as the stored strings.
		 */
		public List<Regiao> getAllRegioes() {
			Regiao td;
			List<Regiao> regioes = new ArrayList<Regiao>();
		    String selectQuery = "SELECT distinct("+ KEY_REGIOES_TID +"), "+ KEY_REGIOES_NAME +", "+ KEY_REGIOES_PARENT +", "+ KEY_REGIOES_COORD_X +", "
		    		+ KEY_REGIOES_COORD_Y+" FROM " + TABLE_REGIOES + " GROUP BY "+ KEY_REGIOES_TID + " ORDER BY " + KEY_REGIOES_NAME + " COLLATE UNICODE";
		    SQLiteDatabase db = this.getReadableDatabase();
		    Cursor c = db.rawQuery(selectQuery, null);

		    if (c.moveToFirst()) {
		        do {
		        	 	td = new Regiao();
		        	 	td.setTid(String.valueOf(c.getInt(c.getColumnIndex(KEY_REGIOES_TID))));
        	 			td.setName(c.getString(c.getColumnIndex(KEY_REGIOES_NAME)));
        	 			td.setParent(c.getString(c.getColumnIndex(KEY_REGIOES_PARENT)));
			    		td.setCoord_x(c.getString(c.getColumnIndex(KEY_REGIOES_COORD_X)));
			    		td.setCoord_y(c.getString(c.getColumnIndex(KEY_REGIOES_COORD_Y)));

        	 			regioes.add(td);
		        	} while (c.moveToNext());
		    }
		    c.close();
	        return regioes;
	}
		
 	/**
 	 * Collects a suggestion's related items with two queries over sugestoes_related: first the
 	 * related ids found among pois, then those found among suggestions. Both join through the
 	 * suggestion row itself, so a suggestion missing from sugestoes yields an empty list even when
 	 * link rows exist. An id present in both tables appears twice, once from each query.
 	 */
 	public ArrayList<RelatedLink> getRelatedFromSugestao(String sugestao_id) {
 		ArrayList<RelatedLink> relatedLinks = new ArrayList<RelatedLink>();
		    
 		String selectQuery = "SELECT P.* FROM " + TABLE_POIS + " as P, "+ TABLE_SUGESTOES +" as S, "+TABLE_SUGESTOES_RELATED+" as SR"
		    		+" WHERE P."+KEY_POIS_ENTITY_ID +" = SR."+ KEY_SUGESTOES_RELATED_RELATED_ENTITY_ID + " and SR." + KEY_SUGESTOES_RELATED_SUGESTAO_ENTITY_ID 
		    				+" = S."+ KEY_SUGESTOES_ENTITY_ID + " and S."+ KEY_SUGESTOES_ENTITY_ID +" = ? GROUP BY P." + KEY_POIS_ENTITY_ID ;
 		SQLiteDatabase db = this.getReadableDatabase();
 		Cursor c = db.rawQuery(selectQuery, new String[] { sugestao_id });
 		RelatedLink td;
 		if (c.moveToFirst()) {
	        do {
	        	 	td = new RelatedLink();
	        	 	
	        	 	td.setEntity_id(String.valueOf(c.getInt(c.getColumnIndex(KEY_POIS_ENTITY_ID))));
			    	td.setBundle(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE)));
			    	td.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_NOME)));
			    	td.setUrl(c.getString(c.getColumnIndex(KEY_POIS_URL)));

			    	relatedLinks.add(td);
	        } while (c.moveToNext());
	    }
 		c.close();
	
		    // related suggestions are looked up the same way in the suggestions table
		    selectQuery = "SELECT SS.* FROM " + TABLE_SUGESTOES + " as SS, "+ TABLE_SUGESTOES +" as S, "+TABLE_SUGESTOES_RELATED+" as SR"
		    		+" WHERE SS."+KEY_POIS_ENTITY_ID +" = SR."+ KEY_SUGESTOES_RELATED_RELATED_ENTITY_ID + " and SR." + KEY_SUGESTOES_RELATED_SUGESTAO_ENTITY_ID 
		    				+" = S."+ KEY_SUGESTOES_ENTITY_ID + " and S."+ KEY_SUGESTOES_ENTITY_ID +" = ? GROUP BY SS." + KEY_POIS_ENTITY_ID ;
		    // The second query reuses the same database handle after the first cursor is closed,
		    // and its rows are appended to the list after the poi links.
		    c = db.rawQuery(selectQuery, new String[] { sugestao_id });

	    if (c.moveToFirst()) {
	        do {
	         
	        	 	td = new RelatedLink();
	        	 	
	        	 	// Only entity_id, bundle, name and url are filled, read here from the
	        	 	// suggestion columns. A RelatedLink from either query therefore carries the
	        	 	// same four fields.
	        	 	td.setEntity_id(String.valueOf(c.getInt(c.getColumnIndex(KEY_POIS_ENTITY_ID))));
			    	td.setBundle(c.getString(c.getColumnIndex(KEY_SUGESTOES_BUNDLE)));
			    	td.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_SUGESTOES_TS_POI_NAME)));
			    	td.setUrl(c.getString(c.getColumnIndex(KEY_SUGESTOES_URL)));
			    	
			    	relatedLinks.add(td);
			   } while (c.moveToNext());
	    }
	    c.close();
        return relatedLinks;
	}

	
	/**
	 * Passing "0" returns every locality; any other value keeps only those whose parent equals it.
	 * Either way rows are grouped by tid and ordered by name, and selectionArgs stays null for the
	 * query without a placeholder.
	 */
	public List<Localidade> getLocalitiesFromRegion(String reg) {
		Localidade td;
		List<Localidade> localidades = new ArrayList<Localidade>();
	    String selectQuery;
 		String[] selectionArgs = null;
 		if("0".equals(reg))
	    	selectQuery = "SELECT * FROM " + TABLE_LOCALIDADES + " group by "+ KEY_LOCALIDADE_TID +" ORDER BY " + KEY_LOCALIDADE_NAME + " COLLATE UNICODE";
	    else {
	    	selectQuery = "SELECT * FROM " + TABLE_LOCALIDADES + " WHERE "+ KEY_LOCALIDADE_PARENT +" = ? group by "+ KEY_LOCALIDADE_TID +" ORDER BY " + KEY_LOCALIDADE_NAME + " COLLATE UNICODE";
	    	selectionArgs = new String[] { reg };
	    }
 		
 		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor c = db.rawQuery(selectQuery, selectionArgs);

	    if (c.moveToFirst()) {
	        do {
	        	 	td = new Localidade();
	        	 	td.setId(String.valueOf(c.getInt(c.getColumnIndex(KEY_LOCALIDADE_TID))));
        	 		td.setName(c.getString(c.getColumnIndex(KEY_LOCALIDADE_NAME)));
 	    			td.setParent(c.getString(c.getColumnIndex(KEY_LOCALIDADE_PARENT)));
		    		td.setCoord_x(c.getString(c.getColumnIndex(KEY_LOCALIDADE_COORD_X)));
		    		td.setCoord_y(c.getString(c.getColumnIndex(KEY_LOCALIDADE_COORD_Y)));

        	 		localidades.add(td);
			        
	        	} while (c.moveToNext());
	    }
	    c.close();
        return localidades;
}
 	
 	/**
 	 * Returns the comments of one poi, matched on nid, ordered newest first by the text value of
 	 * changed. GROUP BY entity_id changes nothing here, because entity_id is already the table
 	 * key.
 	 */
 	public ArrayList<Comentario> getAllComentarios(String poi_id) {
 		Comentario td;
 		ArrayList<Comentario> comentarios = new ArrayList<Comentario>();
 		String selectQuery = "SELECT * FROM " + TABLE_COMENTARIOS + " WHERE "+KEY_COMENTARIOS_NID + " = ? group by "+ KEY_COMENTARIOS_ENTITY_ID +" order by " + KEY_COMENTARIOS_CHANGED +" desc";
 		SQLiteDatabase db = this.getReadableDatabase();
 		Cursor c = db.rawQuery(selectQuery, new String[] { poi_id });
		
 		if (c.moveToFirst()) {
 			do {
 				td = new Comentario();
 				td.setEntity_id(String.valueOf(c.getInt(c.getColumnIndex(KEY_COMENTARIOS_ENTITY_ID))));
 				td.setUid(c.getString(c.getColumnIndex(KEY_COMENTARIOS_UID)));
 				td.setNome(c.getString(c.getColumnIndex(KEY_COMENTARIOS_NOME)));
 				td.setSubject(c.getString(c.getColumnIndex(KEY_COMENTARIOS_SUBJECT)));
 				td.setBody(c.getString(c.getColumnIndex(KEY_COMENTARIOS_BODY)));
 				td.setRating(c.getString(c.getColumnIndex(KEY_COMENTARIOS_RATING)));
 				td.setNid(c.getString(c.getColumnIndex(KEY_COMENTARIOS_NID)));
 				td.setPs_poi_nome(c.getString(c.getColumnIndex(KEY_COMENTARIOS_PS_POI_NOME)));
 				td.setChanged(c.getString(c.getColumnIndex(KEY_COMENTARIOS_CHANGED)));

 				comentarios.add(td);
 			} while (c.moveToNext());
 		}
 		c.close();
 		return comentarios;
 	}
	
	/**
	 * Returns every saved comment regardless of poi, ordered the same way as getAllComentarios.
	 */
	public List<Comentario> getAllMeusComentarios() {	
		Comentario td;
		List<Comentario> comentarios = new ArrayList<Comentario>();
	    String selectQuery = "SELECT * FROM " + TABLE_MEUS_COMENTARIOS +" group by "+ KEY_MEUS_COMENTARIOS_ENTITY_ID +" order by " + KEY_MEUS_COMENTARIOS_CHANGED +" desc";
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor c = db.rawQuery(selectQuery, null);
	    
	    if (c.moveToFirst()) {
	        do {
	        	 	td = new Comentario();
	        	 	td.setEntity_id(String.valueOf(c.getInt(c.getColumnIndex(KEY_MEUS_COMENTARIOS_ENTITY_ID))));
	        	 	td.setUid(c.getString(c.getColumnIndex(KEY_MEUS_COMENTARIOS_UID)));
	        	 	td.setNome(c.getString(c.getColumnIndex(KEY_MEUS_COMENTARIOS_NOME)));
	        	 	td.setSubject(c.getString(c.getColumnIndex(KEY_MEUS_COMENTARIOS_SUBJECT)));
		    		td.setBody(c.getString(c.getColumnIndex(KEY_MEUS_COMENTARIOS_BODY)));
		    		td.setRating(c.getString(c.getColumnIndex(KEY_MEUS_COMENTARIOS_RATING)));
		    		td.setNid(c.getString(c.getColumnIndex(KEY_MEUS_COMENTARIOS_NID)));
		    		td.setPs_poi_nome(c.getString(c.getColumnIndex(KEY_MEUS_COMENTARIOS_PS_POI_NOME)));
		    		td.setChanged(c.getString(c.getColumnIndex(KEY_MEUS_COMENTARIOS_CHANGED)));
        	 			comentarios.add(td);
        	 			
		        }while (c.moveToNext());
	    }
	    c.close();
        return comentarios;
}
	 /**
	  * Returns the stored date of a saved item as text, or an empty string when the id is not
	  * saved. GROUP BY leaves at most one row, so the loop assigns result at most once.
	  */
	 public String getCreatedDataMeusConteudos(String poi_id) {
			 String result = new String();
			 String td;
			 String selectQuery = "SELECT "+ KEY_MEUS_CONTEUDOS_ADD_DATE +" FROM " + TABLE_MEUS_CONTEUDOS + " WHERE "+ KEY_MEUS_CONTEUDOS_POI_ENTITY_ID +" = " 
					 + "? group by "+ KEY_MEUS_CONTEUDOS_POI_ENTITY_ID+"";
			 SQLiteDatabase db = this.getReadableDatabase();
			 Cursor c = db.rawQuery(selectQuery, new String[] { poi_id });
		
			 if (c.moveToFirst()) {
				 do {
					 td = new String();
					 td = String.valueOf(c.getInt(c.getColumnIndex(KEY_MEUS_CONTEUDOS_ADD_DATE)));
					 result = td;
			 } while (c.moveToNext());
			 }
			c.close();
			return result;
	}
	 
	 /**
	  * Builds the saved-items list from the saved ids found in pois, then those found in
	  * sugestoes, converts both to Poi_Suggestion and sorts them newest first. An id stored in
	  * both tables appears twice. Each row triggers an extra query for its date, and each
	  * suggestion two more for its related links.
	  */
	 public ArrayList<Poi_Suggestion> getAllMeusConteudos() {
			Poi_Suggestion ps;
			Sugestao sugestao;
			PontoInteresse poi;
			ArrayList<Poi_Suggestion> meus_conteudos = new ArrayList<Poi_Suggestion>();
			ArrayList<PontoInteresse> pontos_interesse = new ArrayList<PontoInteresse>();
			ArrayList<Sugestao> sugestoes = new ArrayList<Sugestao>();
		    // The comma join with meus_conteudos multiplies every poi row by the number of saved
		    // rows. GROUP BY p.entity_id folds that back to one row per poi, and the IN clause
		    // limits the result to saved ids.
		    String selectQueryPoi = "SELECT *, "+ KEY_MEUS_CONTEUDOS_ADD_DATE +"" +" FROM " + TABLE_POIS + " as p, "+ TABLE_MEUS_CONTEUDOS +" as m"+" WHERE "+KEY_POIS_ENTITY_ID +" IN ( SELECT " 
		    		+ KEY_MEUS_CONTEUDOS_POI_ENTITY_ID +" FROM " + TABLE_MEUS_CONTEUDOS + ") group by p."+ KEY_POIS_ENTITY_ID + "";
		    String selectQuerySugestao = "SELECT *, "+ KEY_MEUS_CONTEUDOS_ADD_DATE +"" +" FROM " + TABLE_SUGESTOES + " as s, "+ TABLE_MEUS_CONTEUDOS +" as m"+" WHERE "+KEY_SUGESTOES_ENTITY_ID +" IN ( SELECT " 
		    		+ KEY_MEUS_CONTEUDOS_POI_ENTITY_ID +" FROM " + TABLE_MEUS_CONTEUDOS + ") group by "+ KEY_SUGESTOES_ENTITY_ID + "";
		    SQLiteDatabase db = this.getReadableDatabase();
		    Cursor c = db.rawQuery(selectQueryPoi, null);

		    if (c.moveToFirst()) {
		        do {
		        	 	poi = new PontoInteresse();
		        	 	poi.setEntity_id(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID)));
		    			poi.setBundle(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE)));
		    			poi.setBundle_name(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE_NAME)));
		    			poi.setSs_imagem_pesquisa(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_PESQUISA)));
		    			poi.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_NOME)));
		    			poi.setTs_poi_descritivo(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_DESCRITIVO)));
		    			poi.setTs_poi_telefone(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_TELEFONE)));
		    			poi.setTs_poi_website(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_WEBSITE)));
		    			poi.setTs_poi_email(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_EMAIL)));
		    			poi.setTs_poi_morada(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_MORADA)));
		    			poi.setLatitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_X)));
		    			poi.setLongitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_Y)));
		    			poi.setUrl(c.getString(c.getColumnIndex(KEY_POIS_URL)));
		    			poi.setSs_imagem_destaque(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_DESTAQUE)));
		    			
		    			
		        	 	float[] results = new float[4];
		        	 	Location.distanceBetween(
		        	 			Stalker.getInstance().getCurrentLocation() != null ?
		        	 					Stalker.getInstance().getCurrentLocation().getLatitude(): 0,
		        	 					Stalker.getInstance().getCurrentLocation() != null ?
		        	 							Stalker.getInstance().getCurrentLocation().getLongitude(): 0, 
		        	 							Double.valueOf(c.getString(c.getColumnIndex(KEY_POIS_COORD_X))),
		        	 							Double.valueOf(c.getString(c.getColumnIndex(KEY_POIS_COORD_Y)))
		        	 					, results);
		    		 	// The date comes from a separate lookup by entity_id rather than from the
		    		 	// joined m.data column, since after grouping that column may belong to
		    		 	// another saved row.
		    		 	poi.setCreated(getCreatedDataMeusConteudos(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID))));

	        	 			pontos_interesse.add(poi);
		        	} while (c.moveToNext());
		    }
		    c.close();
		    
		    c = db.rawQuery(selectQuerySugestao, null);
		    
		    if (c.moveToFirst()) {
		    	do {
		    		sugestao = new Sugestao();
		    		sugestao.setEntity_id(c.getString(c.getColumnIndex(KEY_SUGESTOES_ENTITY_ID)));
    			 	sugestao.setBundle(c.getString(c.getColumnIndex(KEY_SUGESTOES_BUNDLE)));
    			 	sugestao.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_SUGESTOES_TS_POI_NAME)));
    			 	sugestao.setTs_poi_descritivo(c.getString(c.getColumnIndex(KEY_SUGESTOES_TS_POI_DESCRITIVO)));
    			 	sugestao.setSs_imagem_pesquisa(c.getString(c.getColumnIndex(KEY_SUGESTOES_SS_IMAGEM_PESQUISA)));
    			 	sugestao.setImageUrl(c.getString(c.getColumnIndex(KEY_SUGESTOES_SS_IMAGEM_DESTAQUE)));
    			 	sugestao.setUrl(c.getString(c.getColumnIndex(KEY_SUGESTOES_URL)));
    			 	sugestao.setRelatedLinks(getRelatedFromSugestao(c.getString(c.getColumnIndex(KEY_SUGESTOES_ENTITY_ID))));
		    		sugestao.setCreated(getCreatedDataMeusConteudos(c.getString(c.getColumnIndex(KEY_SUGESTOES_ENTITY_ID))));
			    		sugestoes.add(sugestao);
		        	 			
			    } while (c.moveToNext());
			}
			c.close();
			
			for (int i = 0; i < pontos_interesse.size(); i++) {
        	 		ps = Poi_Suggestion.cast_from_ponto_interesse_to_poi_suggestion(pontos_interesse.get(i));
        	 		meus_conteudos.add(ps);
			}
			
		    for (int i = 0; i < sugestoes.size(); i++) {
        	 		ps = Poi_Suggestion.cast_from_sugestao_to_poi_suggestion(sugestoes.get(i));
        	 		meus_conteudos.add(ps);
			}
		    // newest first
		    Collections.sort(meus_conteudos, new Comparator() 
			 {
			
		    // Reverses String.compareTo so later dates come first. With created "1400000000" for
		    // p1 and "1500000000" for p2, compareTo is negative and the method returns 1, which
		    // places p2 before p1.
		    public int compare(Object o1, Object o2)
		    {
		    	Poi_Suggestion p1 = (Poi_Suggestion) o1;
		    	Poi_Suggestion p2 = (Poi_Suggestion) o2;
		    	return p1.getCreated().compareTo((p2.getCreated())) < 0 ? 1 : ((p1.getCreated().compareTo((p2.getCreated())) > 0) ? -1 : 0);
			  }
			 });
			
			return meus_conteudos;
	}
	
	/**
	 * Returns null when no poi row has this id. Otherwise, images and tabs are loaded by two more
	 * queries, and a distance is set from the current location, or from latitude 0, longitude 0
	 * when no location is known.
	 */
	public PontoInteresse getPoiById(String poi_id) {
		PontoInteresse poi = null;
		String selectQuery = "Select * FROM " + TABLE_POIS + " WHERE " + KEY_POIS_ENTITY_ID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { poi_id });
		if (c != null && c.moveToFirst()) {
			poi = new PontoInteresse();
			poi.setEntity_id(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID)));
			poi.setBundle(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE)));
			poi.setSs_imagem_pesquisa(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_PESQUISA)));
			poi.setBundle_name(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE_NAME)));
			poi.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_NOME)));
			poi.setTs_poi_descritivo(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_DESCRITIVO)));
			poi.setTs_poi_telefone(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_TELEFONE)));
			poi.setTs_poi_website(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_WEBSITE)));
			poi.setTs_poi_email(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_EMAIL)));
			poi.setTs_poi_morada(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_MORADA)));
			poi.setLatitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_X)));
			poi.setLongitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_Y)));
			poi.setUrl(c.getString(c.getColumnIndex(KEY_POIS_URL)));
			poi.setSs_imagem_destaque(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_DESTAQUE)));
			
			poi.setImagens(getImagesOfPoi(poi_id));
			poi.setTabs(getTabsOfPoi(poi_id));

			float[] results = new float[4];
			Location.distanceBetween(Stalker.getInstance()
					.getCurrentLocation() != null ? Stalker
					.getInstance().getCurrentLocation().getLatitude() : 0,
					Stalker.getInstance().getCurrentLocation() != null ? Stalker
							.getInstance().getCurrentLocation().getLongitude()
							: 0, Double.valueOf(c.getString(c
							.getColumnIndex(KEY_POIS_COORD_X))), Double
							.valueOf(c.getString(c
									.getColumnIndex(KEY_POIS_COORD_Y))), results);
			// distanceBetween writes metres into results[0]; dividing by 1000 gives kilometres as
			// a decimal string, so 2500 m becomes "2.5".
			poi.setDistance(String.valueOf(results[0] / 1000));
		}
		c.close();
		return poi;
	}
	
	/**
	 * Returns null when no suggestion row has this id. Otherwise, it fills the stored fields and
	 * loads the related links through getRelatedFromSugestao.
	 */
	public Sugestao getSugestaoById(String sugestao_id) {
		Sugestao sug = null;
		String selectQuery = "Select * FROM " + TABLE_SUGESTOES + " WHERE " + KEY_SUGESTOES_ENTITY_ID + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { sugestao_id });
		if (c != null && c.moveToFirst()) {
			sug = new Sugestao();
			sug.setEntity_id(c.getString(c.getColumnIndex(KEY_SUGESTOES_ENTITY_ID)));
			sug.setBundle(c.getString(c.getColumnIndex(KEY_SUGESTOES_BUNDLE)));
			sug.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_SUGESTOES_TS_POI_NAME)));
			sug.setTs_poi_descritivo(c.getString(c.getColumnIndex(KEY_SUGESTOES_TS_POI_DESCRITIVO)));
			sug.setSs_imagem_pesquisa(c.getString(c.getColumnIndex(KEY_SUGESTOES_SS_IMAGEM_PESQUISA)));
			sug.setImageUrl(c.getString(c.getColumnIndex(KEY_SUGESTOES_SS_IMAGEM_DESTAQUE)));
			sug.setUrl(c.getString(c.getColumnIndex(KEY_SUGESTOES_URL)));
			sug.setItm_field_prioridade_sugestao(c.getString(c.getColumnIndex(KEY_SUGESTOES_ITM_FIELD_PRIORIDADE_AUGESTAO)));

			sug.setRelatedLinks(getRelatedFromSugestao(sugestao_id));
		}
		c.close();
		return sug;
	}
		
	/**
	 * Finds pois tagged with all the given ids, optionally narrowed by a name substring, and
	 * returns them sorted by name (order 1) or by distance (order 0). Any other order value leaves
	 * the SQL row order. Unlike the category overload, this list is not capped at 100.
	 */
	public ArrayList<PontoInteresse> getPontoInteresse(ArrayList<String> ids,
			String text_to_search, int order) {
		PontoInteresse td;
		ArrayList<PontoInteresse> pois = new ArrayList<PontoInteresse>();

		String selectQuery;
		String[] selectionArgs = null;
		List<String> args = new ArrayList<String>();
		// a poi matches when it is linked to every one of the given ids
		if (!"0".equals(text_to_search)) {
			selectQuery = "SELECT * FROM " + TABLE_POIS + " as p, "
					+ "(select pi." + KEY_POI_IDS_POI_ENTITY_ID + ", pi."
					+ KEY_POI_IDS_IDS_ENTITY_ID + ", count(pi."
					+ KEY_POI_IDS_POI_ENTITY_ID + ") from " + TABLE_POI_IDS
					+ " as pi";

			// Each id becomes one ? in an OR chain, and args collects the ids in the same order as
			// the placeholders.
			for (int i = 0; i < ids.size(); i++) {
				args.add(ids.get(i));
				if (i == 0) {
					selectQuery = selectQuery + " where pi."
							+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?";
				} else {
					
					selectQuery = selectQuery + " or pi."
							+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?";
				}
			}

			// HAVING count > ids.size() - 1 means count >= ids.size(). With ids ["5","9"] the test
			// is count > 1: a poi linked to both ids counts 2 and is kept, while one linked only
			// to 5 counts 1 and is dropped. With an empty list there is no WHERE and the test is
			// count > -1, so every poi with any link row qualifies.
			selectQuery = selectQuery + " group by pi." + KEY_POI_IDS_POI_ENTITY_ID
					+ " having count(pi." + KEY_POI_IDS_POI_ENTITY_ID + ") > "
					+ (ids.size() - 1) + ") as pp" + " where p."
					+ KEY_POIS_ENTITY_ID + " = pp." + KEY_POI_IDS_POI_ENTITY_ID
					+ " and p." + KEY_POIS_TS_POI_NOME + " like ?" +
					" group by p." + KEY_POIS_ENTITY_ID + (order == 1?" order by p."+KEY_POIS_TS_POI_NOME+ " asc":"");
			// The pattern is added after the ids because its ? comes last in the SQL. The % on
			// both sides make it a substring match, and SQLite LIKE ignores ASCII case, so "porto"
			// matches "Porto Santo".
			args.add("%" + text_to_search + "%");
			selectionArgs = args.toArray(new String[args.size()]);



		} else {
			// Same id filter without the name condition, so only the ids are bound.
			selectQuery = "SELECT * FROM " + TABLE_POIS + " as p, "
					+ "(select pi." + KEY_POI_IDS_POI_ENTITY_ID + ", pi."
					+ KEY_POI_IDS_IDS_ENTITY_ID + ", count(pi."
					+ KEY_POI_IDS_POI_ENTITY_ID + ") from " + TABLE_POI_IDS
					+ " as pi";

			for (int i = 0; i < ids.size(); i++) {
				args.add(ids.get(i));
				if (i == 0) {
					selectQuery = selectQuery + " where pi."
							+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?";
				} else {
					selectQuery = selectQuery + " or pi."
							+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?";
				}
			}
			selectQuery = selectQuery
					+ " group by pi." + KEY_POI_IDS_POI_ENTITY_ID
					+ " having count(pi." + KEY_POI_IDS_POI_ENTITY_ID + ") > "
					+ (ids.size() - 1) + ") as pp" + " where p."
					+ KEY_POIS_ENTITY_ID + " = pp." + KEY_POI_IDS_POI_ENTITY_ID
					+ " group by p." + KEY_POIS_ENTITY_ID +  (order == 1?" order by "+KEY_POIS_TS_POI_NOME+ " asc":"");
			selectionArgs = args.toArray(new String[args.size()]);
		}

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, selectionArgs);

		if (c.moveToFirst()) {
			do {
				td = new PontoInteresse();

				td.setEntity_id(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID)));
				td.setBundle(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE)));
				td.setBundle_name(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE_NAME)));
				td.setSs_imagem_pesquisa(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_PESQUISA)));
				td.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_NOME)));
				td.setTs_poi_descritivo(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_DESCRITIVO)));
				td.setTs_poi_telefone(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_TELEFONE)));
				td.setTs_poi_website(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_WEBSITE)));
				td.setTs_poi_email(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_EMAIL)));
				td.setTs_poi_morada(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_MORADA)));
				td.setLatitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_X)));
				td.setLongitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_Y)));
				td.setUrl(c.getString(c.getColumnIndex(KEY_POIS_URL)));
				td.setSs_imagem_destaque(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_DESTAQUE)));


				float[] results = new float[4];
				Location.distanceBetween(Stalker.getInstance()
						.getCurrentLocation() != null ? Stalker.getInstance()
						.getCurrentLocation().getLatitude() : 0,
						Stalker.getInstance().getCurrentLocation() != null ? Stalker
								.getInstance().getCurrentLocation()
								.getLongitude() : 0,
						Double.valueOf(c.getString(c
								.getColumnIndex(KEY_POIS_COORD_X))),
						Double.valueOf(c.getString(c
								.getColumnIndex(KEY_POIS_COORD_Y))), results);

				td.setDistance(String.valueOf(results[0] / 1000));
				pois.add(td);
			} while (c.moveToNext());
		}
		c.close();
		
		// For order 0, sorts ascending by the parsed kilometre string, nearest first. For order 1,
		// the SQL has already sorted by name.
		if(order == 0){
			Collections.sort(pois, new Comparator() {

				public int compare(Object o1, Object o2) {
					PontoInteresse p1 = (PontoInteresse) o1;
					PontoInteresse p2 = (PontoInteresse) o2;
					return Double.valueOf(p1.getDistance()) < Double
							.valueOf(p2.getDistance()) ? -1 : (Double
							.valueOf(p1.getDistance()) > Double.valueOf(p2
							.getDistance())) ? 1 : 0;
				}
			});
		}
		return pois;
	}
	
	/**
	 * "0" for categoria means any category, and "0" for text_to_search means no name filter, which
	 * gives four query shapes. With a category, pois are joined to poi_ids on that single id.
	 * categoria must not be null, since equals is called on it.
	 */
	public List<PontoInteresse> getPontoInteresse(String categoria, String text_to_search, int order) {
		  
		  	PontoInteresse td;
		  	List<PontoInteresse> pois = new ArrayList<PontoInteresse>();
		  
		  	String selectQuery;
		  	String[] selectionArgs = null;
		  	if (!"0".equals(text_to_search)) {
		  	 	if (!categoria.equals("0"))
		  	 		selectQuery = "SELECT * FROM " + TABLE_POIS +" as p, "+ TABLE_POI_IDS 
		         		+ " as pi where p."+KEY_POIS_ENTITY_ID +" = pi."+ KEY_POI_IDS_POI_ENTITY_ID +" and pi."+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?"
		  	 				+" and p."+ KEY_POIS_TS_POI_NOME + " like ?" +
		  	 				" group by p." + KEY_POIS_ENTITY_ID +  (order == 1?" order by p."+KEY_POIS_TS_POI_NOME+ " asc":"");
		  	 	else 
		  	 		selectQuery = "SELECT * FROM " + TABLE_POIS + " where " + KEY_POIS_TS_POI_NOME + " like ?"
			 		+ " group by "+ KEY_POIS_ENTITY_ID + (order == 1?" order by "+KEY_POIS_TS_POI_NOME+ " asc":"");
		  	 	selectionArgs = new String[] { "%" + text_to_search + "%" };
   
		  	} else {
		  	if (!categoria.equals("0"))
			  	selectQuery = "SELECT * FROM " + TABLE_POIS +" as p, "+ TABLE_POI_IDS 
				         		+ " as pi where p."+KEY_POIS_ENTITY_ID +" = pi."+ KEY_POI_IDS_POI_ENTITY_ID +" and pi."+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?"
			        + " group by p."
		            + KEY_POIS_ENTITY_ID + (order == 1?" order by p."+KEY_POIS_TS_POI_NOME+ " asc":"");
		  	 	else 
 		  	 		selectQuery = "SELECT * FROM " + TABLE_POIS +
			        " group by "
		      + KEY_POIS_ENTITY_ID + (order == 1?" order by "+KEY_POIS_TS_POI_NOME+ " asc":"");
  
		  	}
		  
		  	// The category ? comes before the LIKE ? in the SQL, so it goes first. With categoria
		  	// "7" and text "porto" the arguments are {"7", "%porto%"}; with no text they are just
		  	// {"7"}; with neither filter, selectionArgs stays null.
		  	if (!categoria.equals("0"))
		  		selectionArgs = selectionArgs == null
		  				? new String[] { categoria }
		  				: new String[] { categoria, selectionArgs[0] };
		  	SQLiteDatabase db = this.getReadableDatabase();
		  	Cursor c = db.rawQuery(selectQuery, selectionArgs);
		  
		  
		  	if (c.moveToFirst()) {
		  	 	do {
		  	 		td = new PontoInteresse();
		  	 		td.setEntity_id(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID)));
		  	 		td.setBundle(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE)));
		  	 		td.setBundle_name(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE_NAME)));
		  	 		td.setSs_imagem_pesquisa(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_PESQUISA)));
		  	 		td.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_NOME)));
		  	 		td.setTs_poi_descritivo(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_DESCRITIVO)));
		  	 		td.setTs_poi_telefone(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_TELEFONE)));
		  	 		td.setTs_poi_website(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_WEBSITE)));
		  	 		td.setTs_poi_email(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_EMAIL)));
		  	 		td.setTs_poi_morada(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_MORADA)));
		  	 		td.setLatitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_X)));
		  	 		td.setLongitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_Y)));
		  	 		td.setUrl(c.getString(c.getColumnIndex(KEY_POIS_URL)));
		  	 		td.setSs_imagem_destaque(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_DESTAQUE)));
		  	 		
		  	 		float[] results = new float[4];
		  	 		Location.distanceBetween(Stalker.getInstance().getCurrentLocation() != null ?
		  	 		Stalker.getInstance().getCurrentLocation().getLatitude():0,
		  	 				Stalker.getInstance().getCurrentLocation() != null?
		  	 			Stalker.getInstance().getCurrentLocation().getLongitude(): 0,
		  	 				Double.valueOf(c.getString(c.getColumnIndex(KEY_POIS_COORD_X))),
		  	 				Double.valueOf(c.getString(c.getColumnIndex(KEY_POIS_COORD_Y)))
		  	 		, results);
		  	 		td.setDistance(String.valueOf(results[0]/1000));
  	 		pois.add(td);
		  	 	} while (c.moveToNext());
		  	}
		  	c.close();
		  
		  	// Distance order is applied in Java after reading, because distances are computed per
		  	// row from the current location and do not exist in the table.
		  	if(order == 0){
		  		  	 	Collections.sort(pois, new Comparator() 
		  	 {
		  	 
		  	 public int compare(Object o1, Object o2)
		  	 {
		  	 	PontoInteresse p1 = (PontoInteresse) o1;
		  	 	PontoInteresse p2 = (PontoInteresse) o2;
		  	 		return Double.valueOf(p1.getDistance()) < Double.valueOf(p2.getDistance()) ? -1 : (Double.valueOf(p1
		  	 		.getDistance()) > Double.valueOf(p2.getDistance())) ? 1 : 0;
		  	 	}
		  	 });		  
		  	} 
		  	// keep at most 100 results
		  	if(pois.size() > 99)
		  		for(int ind=pois.size()-1; ind >= 100; ind--)
		  			pois.remove(ind);
		  	// At this point the list holds at most 100 pois. With 130 matches, the loop above
		  	// removed indices 129 down to 100; with order 0, those are the farthest ones.
		  	return pois;
		   }

	
	/**
	 * Clears the saved list only; the cached pois and suggestions it pointed to stay.
	 */
	public void deleteAllMeusConteudos() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_MEUS_CONTEUDOS );
	}
	
	/**
	 * Removes one saved item; the cached poi or suggestion itself stays.
	 */
	public void deleteMeusConteudosWith_id(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_MEUS_CONTEUDOS +" where "+KEY_MEUS_CONTEUDOS_POI_ENTITY_ID + " = ?", new Object[] { id });
	}
	
	public void deleteAllCategoria() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_CATEGORIAS );
	}
	
	public void deleteAllRegioes() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_REGIOES );
	}

   public void deleteAllLocalidades() {
   SQLiteDatabase db = this.getWritableDatabase();
   db.execSQL("delete from "+ TABLE_LOCALIDADES );
   }
   
	public void deleteAllExperiencias() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_EXPERIENCIAS );
	}
	
	/**
	 * The int is concatenated into the SQL and matched against experiencia_id, the value
	 * createSugestao stored. The suggestions' sugestoes_ids and sugestoes_related rows are left in
	 * place.
	 */
	public void deleteAllSugestoesFromExpeiencia(int experiencia) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_SUGESTOES +" where "+KEY_SUGESTOES_EXPERIENCIA_ID + " = "+experiencia);
	}
	
	/**
	 * Removes one (poi, id) link; other links of the poi stay.
	 */
	public void removePoiIds(PontoInteresse poi, String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_POI_IDS +" where "+KEY_POI_IDS_POI_ENTITY_ID + " = ?"
				+ " and "+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?", new Object[] { poi.getEntity_id(), id });
	}
	
	/**
	 * Removes one (suggestion, id) link, the counterpart of createSugestaoIds.
	 */
	public void removeSugestaoIds(Sugestao sugestao, String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_SUGESTOES_IDS +" where "+KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID + " = ?"
				+ " and "+ KEY_SUGESTOES_IDS_IDS_ENTITY_ID + " = ?", new Object[] { sugestao.getEntity_id(), id });
	}
	
	public void deleteAllPois() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_POIS );
	}
	
	/**
	 * Deletes every pois row carrying this entity_id. Its links, images, tabs and saved-item row
	 * are left in their tables.
	 */
	public void deletePoi(PontoInteresse poi) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_POIS +" where "+KEY_POIS_ENTITY_ID + " = ?", new Object[] { poi.getEntity_id() });
	}
	
	public void deletePoiWith_id(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_POIS +" where "+KEY_POIS_ENTITY_ID + " = ?", new Object[] { id });
	}
	
	public void deleteSugestao(Sugestao sugestao) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_SUGESTOES +" where "+KEY_SUGESTOES_ENTITY_ID + " = ?", new Object[] { sugestao.getEntity_id() });
	}
	
	/**
	 * Removes one (suggestion, related id) pair, so createRelatedOfSugestao can add it again
	 * without making a repeat.
	 */
	public void deleteRelatedOfSugestao(String id_sugestao, String id_poi) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ TABLE_SUGESTOES_RELATED +" where "+KEY_SUGESTOES_RELATED_SUGESTAO_ENTITY_ID 
				+" = ? and " + KEY_SUGESTOES_RELATED_RELATED_ENTITY_ID + " = ?", new Object[] { id_sugestao, id_poi });
	}
	
	/**
	 * getReadableDatabase opens the database if it is not open yet, and the close below ends it.
	 * The next helper call then reopens the file.
	 */
	public void closeDB() {
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null && db.isOpen())
			db.close();
	}
	
	/**
	 * Searches pois and suggestions with the same category and text filters and returns them as
	 * one Poi_Suggestion list, pois first. For order 0 the pois are sorted by distance; for order
	 * 1 the merged list is sorted by name. Both the poi part and the final list are cut to 100
	 * entries.
	 */
	public ArrayList<Poi_Suggestion> getPoiSugestion(String categoria, String text_to_search, int order) {
		L.e("######", "you are going to search by" + categoria);

		Poi_Suggestion ps;
		Sugestao sugestao;
		ArrayList<Poi_Suggestion> poi_sugeestionList = new ArrayList<Poi_Suggestion>();
		ArrayList<PontoInteresse> pois_list;
		ArrayList<Sugestao> sugestoes_list;
	    String selectQuery;
	    String selectQuerySugestao;
	    String[] selectionArgs = null;
	    pois_list = new ArrayList<PontoInteresse>();
	    sugestoes_list = new ArrayList<Sugestao>();
	  	if (!"0".equals(text_to_search)) {
		  	if (!categoria.equals("0")){
		  		selectQuery = "SELECT * FROM " + TABLE_POIS +" as p, "+ TABLE_POI_IDS + " as pi where p."+KEY_POIS_ENTITY_ID +" = pi."+ KEY_POI_IDS_POI_ENTITY_ID +" and pi."+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?"
				  	 				+" and p."+ KEY_POIS_TS_POI_NOME + " like ?" +
				  	 				" group by p." + KEY_POIS_ENTITY_ID +  (order == 1?" order by p."+KEY_POIS_TS_POI_NOME+ " asc":"");
		  		// The suggestion query uses the same placeholders in the same order as the poi
		  		// query (category id, then pattern), so one selectionArgs array serves both.
		  		selectQuerySugestao = "SELECT * FROM " + TABLE_SUGESTOES +" as s, "+ TABLE_SUGESTOES_IDS + " as si "
				  		+ " where s."+KEY_SUGESTOES_ENTITY_ID +" = si."+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID +" and si."+ KEY_SUGESTOES_IDS_IDS_ENTITY_ID + " = ?"
    	  	 				+" and s."+ KEY_SUGESTOES_TS_POI_NAME + " like ?" +
    	  	 				" group by " + KEY_SUGESTOES_ENTITY_ID;
		  	}
		  	else {
		  		selectQuery = "SELECT * FROM " + TABLE_POIS + " where " + KEY_POIS_TS_POI_NOME + " like ?"
		  				+ " group by "+ KEY_POIS_ENTITY_ID + (order == 1?" order by "+KEY_POIS_TS_POI_NOME+ " asc":"");
		  		selectQuerySugestao = "SELECT * FROM " + TABLE_SUGESTOES +" as s"
						+ " WHERE " + KEY_SUGESTOES_TS_POI_NAME + " like ?"
				  	 		+ " group by " + KEY_SUGESTOES_ENTITY_ID;
		  	}
		  	selectionArgs = new String[] { "%" + text_to_search + "%" };
	  	} else {
	  		if (!categoria.equals("0")) {
	  			selectQuery = "SELECT * FROM " + TABLE_POIS +" as p, "+ TABLE_POI_IDS 
	  					+ " as pi where p."+KEY_POIS_ENTITY_ID +" = pi."+ KEY_POI_IDS_POI_ENTITY_ID +" and pi."+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?"
		  			        + " group by p."
			  	            + KEY_POIS_ENTITY_ID + (order == 1?" order by p."+KEY_POIS_TS_POI_NOME+ " asc":""); 
		  		selectQuerySugestao = "SELECT * FROM " + TABLE_SUGESTOES +" as s, "+ TABLE_SUGESTOES_IDS 
		  				+ " as si  where s."+KEY_SUGESTOES_ENTITY_ID +" = si."+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID +" and si."+ KEY_SUGESTOES_IDS_IDS_ENTITY_ID + " = ?"
			  	        + " group by s."+ KEY_SUGESTOES_ENTITY_ID + (order == 1?" order by "+KEY_SUGESTOES_TS_POI_NAME+ " asc":"");
	  		}
	  	 	else { 
	  		 	selectQuery = "SELECT * FROM " + TABLE_POIS +
		  			        " group by "
			  	            + KEY_POIS_ENTITY_ID + (order == 1?" order by "+KEY_POIS_TS_POI_NOME+ " asc":"");
	  		 	selectQuerySugestao = "SELECT * FROM " + TABLE_SUGESTOES +" as s"+
		  			        " group by "
			  	            + KEY_SUGESTOES_ENTITY_ID + (order == 1?" order by "+KEY_SUGESTOES_TS_POI_NAME+ " asc":"");
	  		}
	  	}
	  
	  	// As in getPontoInteresse, the category id goes in front of the pattern to match the
	  	// placeholder order in both queries.
	  	if (!categoria.equals("0"))
	  		selectionArgs = selectionArgs == null
	  				? new String[] { categoria }
	  				: new String[] { categoria, selectionArgs[0] };
	  	SQLiteDatabase db = this.getReadableDatabase();
	  	Cursor c = db.rawQuery(selectQuery, selectionArgs);
	  	// IF NOT EXISTS makes these statements no-ops after the first search. onUpgrade drops the
	  	// indexes with their tables, and the next search creates them again.
	  	db.execSQL("CREATE INDEX IF NOT EXISTS indexPoiIdName ON pois(entity_id, nome)");
	  	db.execSQL("CREATE INDEX IF NOT EXISTS indexSugestaoIdName ON sugestoes(entity_id, name)");
	  	PontoInteresse td;
	  	// One results array serves all rows. With order 0, distanceBetween overwrites results[0]
	  	// for each row; with any other order it is never called, results[0] stays 0, and every poi
	  	// gets the distance "0.0".
	  	float[] results = new float[4];
	  	td = new PontoInteresse();
	  	try {
	  		if (c.moveToFirst()) {
	  		 	do {
	  		 		td = new PontoInteresse();
	  		 		td.setEntity_id(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID)));
	  		 		td.setBundle(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE)));
	  		 		td.setBundle_name(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE_NAME)));
	  		 		td.setSs_imagem_pesquisa(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_PESQUISA)));
	  		 		td.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_NOME)));
	  		 		td.setTs_poi_descritivo(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_DESCRITIVO)));
	  		 		td.setTs_poi_telefone(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_TELEFONE)));
	  		 		td.setTs_poi_website(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_WEBSITE)));
	  		 		td.setTs_poi_email(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_EMAIL)));
	  		 		td.setTs_poi_morada(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_MORADA)));
	  		 		td.setLatitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_X)));
	  		 		td.setLongitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_Y)));
	  		 		td.setUrl(c.getString(c.getColumnIndex(KEY_POIS_URL)));
	  		 		td.setSs_imagem_destaque(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_DESTAQUE)));
	  		 		
	  		 		if(order == 0)
	  		 			Location.distanceBetween(
	  		 					Stalker.getInstance().getCurrentLocation() != null ?
	  		 							Stalker.getInstance().getCurrentLocation().getLatitude(): 0,
	  		   		 					Stalker.getInstance().getCurrentLocation() != null ?
	  		   		 							Stalker.getInstance().getCurrentLocation().getLongitude(): 0, 
	  		   		 							Double.valueOf(c.getString(c.getColumnIndex(KEY_POIS_COORD_X))),
	  		   		 							Double.valueOf(c.getString(c.getColumnIndex(KEY_POIS_COORD_Y)))
	  		   		 					, results);
	  		 		// Images and tabs are loaded with two more queries per poi, so a search
	  		 		// returning many pois issues many small queries.
	  		 		td.setImagens(getImagesOfPoi(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID))));
	  		 		td.setTabs(getTabsOfPoi(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID))));
	  		 		td.setDistance(String.valueOf(results[0]/1000));
  		 			pois_list.add(td);
	  		 	} while (c.moveToNext());
	  		}
	  	} finally{
  	  		if (c != null) {
 	  			c.close();
  	  		}
	  	}
	  	
		// Only the poi list is sorted here; suggestions are appended after it and never get a
		// distance.
		if(order == 0){
	  		Collections.sort(pois_list, new Comparator() 
	  			 {
	  				 
	  			public int compare(Object o1, Object o2)
	  			{
	  				PontoInteresse p1 = (PontoInteresse) o1;
	  				PontoInteresse p2 = (PontoInteresse) o2;
	  			 		return Double.valueOf(p1.getDistance()) < Double.valueOf(p2.getDistance()) ? -1 : (Double.valueOf(p1
	  			 		.getDistance()) > Double.valueOf(p2.getDistance())) ? 1 : 0;
	  			}
	  			});
		}
	  	// The poi part is cut to 100 before suggestions are added, and the merged list is cut
	  	// again below. With 100 pois and order 0, no suggestion survives the final cut, because
	  	// suggestions come after the pois and are not re-sorted for that order.
	  	if(pois_list.size() > 99)
		for(int ind=pois_list.size()-1; ind >= 100; ind--)
			pois_list.remove(ind);
	  	
	    // The same selectionArgs fits because the suggestion SQL has the same placeholders in the
	    // same order.
	    c = db.rawQuery(selectQuerySugestao, selectionArgs);
	    
	    sugestao = new Sugestao();
	    if (c.moveToFirst()) {
	    	do {
	    		sugestao = new Sugestao();
	    		sugestao.setEntity_id(c.getString(c.getColumnIndex(KEY_SUGESTOES_ENTITY_ID)));
			 	sugestao.setBundle(c.getString(c.getColumnIndex(KEY_SUGESTOES_BUNDLE)));
			 	sugestao.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_SUGESTOES_TS_POI_NAME)));
			 	sugestao.setTs_poi_descritivo(c.getString(c.getColumnIndex(KEY_SUGESTOES_TS_POI_DESCRITIVO)));
			 	sugestao.setSs_imagem_pesquisa(c.getString(c.getColumnIndex(KEY_SUGESTOES_SS_IMAGEM_PESQUISA)));
			 	sugestao.setImageUrl(c.getString(c.getColumnIndex(KEY_SUGESTOES_SS_IMAGEM_DESTAQUE)));
			 	sugestao.setUrl(c.getString(c.getColumnIndex(KEY_SUGESTOES_URL)));
			 	sugestao.setRelatedLinks(getRelatedFromSugestao(c.getString(c.getColumnIndex(KEY_SUGESTOES_ENTITY_ID))));

			 	sugestoes_list.add(sugestao);
        	 			
		    } while (c.moveToNext());
		}
		c.close();

		for (int i = 0; i < pois_list.size(); i++) {
			ps = Poi_Suggestion.cast_from_ponto_interesse_to_poi_suggestion(pois_list.get(i));
        	 		poi_sugeestionList.add(ps);
		}
			
	    for (int i = 0; i < sugestoes_list.size(); i++) {
	    	ps = Poi_Suggestion.cast_from_sugestao_to_poi_suggestion(sugestoes_list.get(i));
	    	poi_sugeestionList.add(ps);
		}
	    
	    // Re-sorts the merged list by name with String.compareTo, which is case-sensitive and puts
	    // uppercase before lowercase, so "Zoo" comes before "arco". String.valueOf turns a null
	    // name into "null". Collections.sort is stable, so for equal names pois stay ahead of
	    // suggestions.
	    if(order == 1)
		    Collections.sort(poi_sugeestionList, new Comparator() 
			 {
				 
			public int compare(Object o1, Object o2)
			{
				Poi_Suggestion p1 = (Poi_Suggestion) o1;
				Poi_Suggestion p2 = (Poi_Suggestion) o2;
		    	return String.valueOf(p1.getTs_poi_nome()).compareTo(String.valueOf(p2.getTs_poi_nome()));
			}
		});
	    
	    if(poi_sugeestionList.size() > 99)
	   		for(int ind=poi_sugeestionList.size()-1; ind >= 100; ind--)
	   			poi_sugeestionList.remove(ind);
	   	 	return poi_sugeestionList;
	}

	/**
	 * Finds pois and suggestions tagged with all the given ids, optionally narrowed by a name
	 * substring, and merges them into one list, pois first, capped at 100. order 0 sorts the pois
	 * by distance, and order 1 sorts the merged list by name. ids must hold at least one id,
	 * because the poi FROM list is built only from it.
	 */
	public ArrayList<Poi_Suggestion> getPoiSugestionWithId(ArrayList<String> ids, String text_to_search, int order) {
		Poi_Suggestion td;
		PontoInteresse poi;
		ArrayList<PontoInteresse> poi_list;
		ArrayList<Sugestao> sugestao_list;

		ArrayList<Poi_Suggestion> poi_sugestion_list = new ArrayList<Poi_Suggestion>();
		poi_list = new ArrayList<PontoInteresse>();
		sugestao_list = new ArrayList<Sugestao>();

		String selectQuery;
		String selectSuggestionQuery;
		String[] selectionArgs = null;
		
		List<String> args = new ArrayList<String>();
		// pois are self-joined once per id so that only pois having all ids are kept
		if (!"0".equals(text_to_search)) {
			
			// Pois are matched by a self-join on poi_ids, with one alias per id: pi0, pi1 and so
			// on. Each alias is pinned to one id, and all are tied to pi0's poi, so a poi passes
			// only if it has a link row for each id.
			selectQuery = "Select "+"p.* from " + TABLE_POIS+" as p"+ " WHERE " + "p."+ KEY_POIS_ENTITY_ID +" in (SELECT pi0." + KEY_POI_IDS_POI_ENTITY_ID + " FROM ";
			
			for (int k = 0; k < ids.size(); k++) {
				if (k == 0) {
					selectQuery = selectQuery + "poi_ids as pi" + k;
				} else {
					selectQuery = selectQuery + " ,poi_ids as pi" + k;
				}
			}
			selectQuery = selectQuery + " WHERE ";
			for (int k = 0; k < ids.size(); k++) {
				args.add(ids.get(k));
				if (k == 0) {
					selectQuery = selectQuery + "pi" + k + "."
							+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?";
				} else {
					selectQuery = selectQuery + " and pi" + k + "."
							+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?";
					// With ids ["5","9"] the clause reads pi0.ids_id = ? and pi1.ids_id = ? and
					// pi0.entity_id = pi1.entity_id, binding 5 and 9 in that order.
					selectQuery = selectQuery + " and pi0." + KEY_POI_IDS_POI_ENTITY_ID + " = pi"
							+ (k) + "." + KEY_POI_IDS_POI_ENTITY_ID;
				}
			 }
			selectQuery = selectQuery + " group by pi0." + KEY_POI_IDS_POI_ENTITY_ID;

				selectQuery = selectQuery + " )";
				selectQuery = selectQuery + " and p." + KEY_POIS_TS_POI_NOME + " like ?";
				selectQuery = selectQuery + " group by p." + KEY_POIS_ENTITY_ID ;
				// COLLATE NOCASE gives a case-insensitive name order in SQL for order 1; the
				// merged list is re-sorted by name with String.compareTo further down anyway.
				selectQuery = selectQuery + (order == 1?" order by p."+KEY_POIS_TS_POI_NOME + " COLLATE NOCASE":"");
				
				// Suggestions use the count-based filter instead of a self-join: rows matching any
				// id are counted per suggestion and kept when the count reaches ids.size(), as in
				// getPontoInteresse.
				selectSuggestionQuery = "SELECT * FROM " + TABLE_SUGESTOES
						+ " as s, " + "(select si."
						+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID + ", si."
						+ KEY_SUGESTOES_IDS_IDS_ENTITY_ID + ", count(si."
						+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID
						+ ") from " + TABLE_SUGESTOES_IDS
						+ " as si";

				for (int i = 0; i < ids.size(); i++) {
					if (i == 0) {
						selectSuggestionQuery = selectSuggestionQuery
					+ " where si." + KEY_SUGESTOES_IDS_IDS_ENTITY_ID
							+ " = ?";
					} else {
						selectSuggestionQuery = selectSuggestionQuery
								+ " or si." + KEY_SUGESTOES_IDS_IDS_ENTITY_ID
								+ " = ?";
					}
				}
				selectSuggestionQuery = selectSuggestionQuery
						+ " group by si." + KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID
						+ " having count(si."+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID
						+ ") > " + (ids.size() - 1) + ") as ss"
						+ " where s."+ KEY_SUGESTOES_ENTITY_ID + " = ss."
						+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID
						+ " and s."+ KEY_SUGESTOES_TS_POI_NAME + " like ?" +
						" group by " + KEY_SUGESTOES_ENTITY_ID +  (order == 1?" order by s."+KEY_SUGESTOES_TS_POI_NAME+ " asc":"");
				// Both queries bind the ids in list order and then the pattern, so one args array
				// is shared. For ids ["5","9"] and text "porto" it holds {"5", "9", "%porto%"}.
				args.add("%" + text_to_search + "%");
				selectionArgs = args.toArray(new String[args.size()]);

		
		} else {
			
			// Same self-join without the name filter, so only the ids are bound.
			selectQuery = "Select " +"p.* from " + TABLE_POIS + " as p"+ " WHERE " + "p."
					+ KEY_POIS_ENTITY_ID + " in (SELECT pi0."
					+ KEY_POI_IDS_POI_ENTITY_ID + " FROM ";
					
					for (int k = 0; k < ids.size(); k++) {
						if (k == 0) {
							selectQuery = selectQuery + "poi_ids as pi" + k;
						} else {
							selectQuery = selectQuery + " ,poi_ids as pi" + k;
						}
					}
					selectQuery = selectQuery + " WHERE ";
					for (int k = 0; k < ids.size(); k++) {
						args.add(ids.get(k));
						if (k == 0) {
							selectQuery = selectQuery + "pi" + k + "."
									+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?";
						} else {
							selectQuery = selectQuery + " and pi" + k + "."
									+ KEY_POI_IDS_IDS_ENTITY_ID + " = ?";
							selectQuery = selectQuery + " and pi0." + KEY_POI_IDS_POI_ENTITY_ID + " = pi"
									+ (k) + "." + KEY_POI_IDS_POI_ENTITY_ID;
						}
						}
					selectQuery = selectQuery + " group by pi0." + KEY_POI_IDS_POI_ENTITY_ID;

					// The outer GROUP BY folds pois stored more than once under the same entity_id
					// into one result.
					selectQuery = selectQuery + " ) group by p." + KEY_POIS_ENTITY_ID;
					selectQuery = selectQuery + (order == 1? " order by "+KEY_POIS_TS_POI_NOME + " COLLATE NOCASE":"");


					selectSuggestionQuery = "SELECT * FROM " + TABLE_SUGESTOES
							+ " as s, " + "(select si."
							+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID + ", si."
							+ KEY_SUGESTOES_IDS_IDS_ENTITY_ID + ", count(si."
							+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID
							+ ") from " + TABLE_SUGESTOES_IDS
							+ " as si";

					for (int i = 0; i < ids.size(); i++) {
						if (i == 0) {
							selectSuggestionQuery = selectSuggestionQuery
									+ " where si." + KEY_SUGESTOES_IDS_IDS_ENTITY_ID
									+ " = ?";
						} else {
							selectSuggestionQuery = selectSuggestionQuery
									+ " or si." + KEY_SUGESTOES_IDS_IDS_ENTITY_ID
									+ " = ?";
						}
					}
					selectSuggestionQuery = selectSuggestionQuery
							+ " group by si." + KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID
							+ " having count(si."+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID
							+ ") > " + (ids.size() - 1) + ") as ss"
							+ " where s."+ KEY_SUGESTOES_ENTITY_ID + " = ss."
							+ KEY_SUGESTOES_IDS_SUGESTAO_ENTITY_ID
							+ " group by " + KEY_SUGESTOES_ENTITY_ID +  (order == 1?" order by "+KEY_SUGESTOES_TS_POI_NAME+ " COLLATE NOCASE":"");
					selectionArgs = args.toArray(new String[args.size()]);
		}

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, selectionArgs);

		db.execSQL("CREATE INDEX IF NOT EXISTS indexPoiIdName ON pois(entity_id, nome)");
		db.execSQL("CREATE INDEX IF NOT EXISTS indexSugestaoIdName ON sugestoes(entity_id, name)");
		
		if (c.moveToFirst()) {
			do {
				poi = new PontoInteresse();
				poi.setEntity_id(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID)));
				poi.setBundle(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE)));
				poi.setBundle_name(c.getString(c.getColumnIndex(KEY_POIS_BUNDLE_NAME)));
				poi.setSs_imagem_pesquisa(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_PESQUISA)));
				poi.setTs_poi_nome(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_NOME)));
				poi.setTs_poi_descritivo(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_DESCRITIVO)));
				poi.setTs_poi_telefone(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_TELEFONE)));
				poi.setTs_poi_website(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_WEBSITE)));
				poi.setTs_poi_email(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_EMAIL)));
				poi.setTs_poi_morada(c.getString(c.getColumnIndex(KEY_POIS_TS_POI_MORADA)));
				poi.setLatitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_X)));
				poi.setLongitude(c.getString(c.getColumnIndex(KEY_POIS_COORD_Y)));
				poi.setUrl(c.getString(c.getColumnIndex(KEY_POIS_URL)));
				poi.setSs_imagem_destaque(c.getString(c.getColumnIndex(KEY_POIS_SS_IMAGEM_DESTAQUE)));
				// Each matched poi costs two more queries, for its images and its tabs.
				poi.setImagens(getImagesOfPoi(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID))));
				poi.setTabs(getTabsOfPoi(c.getString(c.getColumnIndex(KEY_POIS_ENTITY_ID))));
				 
				float[] results = new float[4];
				Location.distanceBetween(Stalker.getInstance()
						.getCurrentLocation() != null ? Stalker.getInstance()
						.getCurrentLocation().getLatitude() : 0,
						Stalker.getInstance().getCurrentLocation() != null ? Stalker
								.getInstance().getCurrentLocation()
								.getLongitude() : 0,
						Double.valueOf(c.getString(c
								.getColumnIndex(KEY_POIS_COORD_X))),
						Double.valueOf(c.getString(c
								.getColumnIndex(KEY_POIS_COORD_Y))), results);
				poi.setDistance(String.valueOf(results[0] / 1000));
				
				poi_list.add(poi);
				
			} while (c.moveToNext());
		}
		
		// Sorts the poi part alone, nearest first; suggestions are appended afterwards in their
		// SQL order.
		if(order == 0){
			Collections.sort(poi_list, new Comparator() {

				public int compare(Object o1, Object o2) {
					PontoInteresse p1 = (PontoInteresse) o1;
					PontoInteresse p2 = (PontoInteresse) o2;
					return Double.valueOf(p1.getDistance()) < Double
							.valueOf(p2.getDistance()) ? -1 : (Double
							.valueOf(p1.getDistance()) > Double.valueOf(p2
							.getDistance())) ? 1 : 0;
				}
			});
		}
		c.close();

		for (int j = 0; j < poi_list.size(); j++) {
			td = Poi_Suggestion.cast_from_ponto_interesse_to_poi_suggestion(poi_list.get(j));
			poi_sugestion_list.add(td);
		}
   		 	
		// Reuses selectionArgs, since the suggestion query has the same placeholders in the same
		// order.
		c = db.rawQuery(selectSuggestionQuery, selectionArgs);
		Sugestao sug;
		if (c.moveToFirst()) {
			do {
					sug = new Sugestao();
					sug.setEntity_id(c.getString(c
							.getColumnIndex(KEY_SUGESTOES_ENTITY_ID)));
					sug.setBundle(c.getString(c
							.getColumnIndex(KEY_SUGESTOES_BUNDLE)));
					sug.setTs_poi_nome(c.getString(c
							.getColumnIndex(KEY_SUGESTOES_TS_POI_NAME)));
					sug.setTs_poi_descritivo(c.getString(c
							.getColumnIndex(KEY_SUGESTOES_TS_POI_DESCRITIVO)));
					sug.setSs_imagem_pesquisa(c.getString(c
							.getColumnIndex(KEY_SUGESTOES_SS_IMAGEM_PESQUISA)));
					sug.setImageUrl(c.getString(c
							.getColumnIndex(KEY_SUGESTOES_SS_IMAGEM_DESTAQUE)));
					sug.setUrl(c.getString(c.getColumnIndex(KEY_SUGESTOES_URL)));
					sug.setRelatedLinks(getRelatedFromSugestao(c.getString(c.getColumnIndex(KEY_SUGESTOES_ENTITY_ID))));

					// The created date is an empty string unless the suggestion is also in the
					// saved list.
					sug.setCreated(getCreatedDataMeusConteudos(c.getString(c
							.getColumnIndex(KEY_SUGESTOES_ENTITY_ID))));
					sugestao_list.add(sug);

				} while (c.moveToNext());
		}
		c.close();

		for (int j = 0; j < sugestao_list.size(); j++) {
			td = Poi_Suggestion.cast_from_sugestao_to_poi_suggestion(sugestao_list.get(j));
			poi_sugestion_list.add(td);
		}
		
		// For order 1 the merged list is sorted by name; for order 0 it stays as pois by distance
		// followed by suggestions.
		if(order == 1)
		Collections.sort(poi_sugestion_list, new Comparator() 
			 {
				 
			public int compare(Object o1, Object o2)
			{
				Poi_Suggestion p1 = (Poi_Suggestion) o1;
				Poi_Suggestion p2 = (Poi_Suggestion) o2;
		    	
		    	return String.valueOf(p1.getTs_poi_nome()).compareTo(String.valueOf(p2.getTs_poi_nome()));
			}
			});
		
		// The cut keeps the first 100 entries. For order 0, pois come first, so suggestions are
		// the first to be dropped.
		if(poi_sugestion_list.size() > 99)
	   		for(int ind=poi_sugestion_list.size()-1; ind >= 100; ind--)
	   			poi_sugestion_list.remove(ind);
		
		return poi_sugestion_list;
	}
	
	
}
