/*
 * Declares the Retrofit endpoints the app calls for accounts, survey sessions, photos and survey
 * CSV files. Every method is a suspend call that returns a Response, so a non-2xx status comes
 * back for the caller to check instead of being thrown, while network failures still throw. Six
 * methods post form fields to pendataan.php, and five of them choose the server operation through
 * a defaulted action field.
 */
package com.lannotra.app.data.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * Retrofit builds the implementation from these annotations, and relative paths resolve against
 * the configured base URL.
 */
interface ApiService {

    /**
     * A form field whose value is null is left out of the body, so a null username sends no key at
     * all.
     */
    @FormUrlEncoded
    @POST("login.php")
    suspend fun login(
        @Field("username") username: String?,
        @Field("password") password: String?
    ): Response<LoginResponse>

    /**
     * UsernameLama defaults to an empty string, so it is sent unless a caller passes null
     * explicitly.
     */
    @FormUrlEncoded
    @POST("register.php")
    suspend fun register(
        @Field("NamaLengkap") fullName: String?,
        @Field("UsernameBaru") username: String?,
        @Field("Email") email: String?,
        @Field("password") password: String?,
        @Field("NoHP") phone: String?,
        @Field("NIK") nik: String?,
        @Field("IDSOBAT") idSobat: String?,
        @Field("Jabatan") position: String?,
        @Field("UsernameLama") oldUsername: String? = ""
    ): Response<RegisterResponse>

    /**
     * Sends the whole session with action update, and session_id falls back to 0 when no session
     * is named. The non-null coordinates and durasi_detik go out as their text form, for example
     * 0.0 and 0.
     */
    @FormUrlEncoded
    @POST("pendataan.php")
    suspend fun updateSession(
        @Field("session_id") sessionId: Long = 0,
        @Field("user_id") userId: String?,
        @Field("nama_responden") namaResponden: String?,
        @Field("kode_survei") kodeSurvei: String?,
        @Field("nama_survei") namaSurvei: String?,
        @Field("waktu_mulai") waktuMulai: String?,
        @Field("waktu_selesai") waktuSelesai: String?,
        @Field("durasi_detik") durasiDetik: Long,
        @Field("tracking") trackingJson: String?,
        @Field("jawaban") jawabanJson: String?,
        @Field("roster_rows") rosterRowsJson: String?,
        @Field("first_lat") firstLat: Double,
        @Field("first_lng") firstLng: Double,
        @Field("last_lat") lastLat: Double,
        @Field("last_lng") lastLng: Double,
        @Field("root_detected") rootDetected: String?,
        @Field("mock_gps_detected") mockGpsDetected: String?,
        @Field("action") action: String? = "update"
    ): Response<ResponseBody>

    /**
     * This uses the same endpoint as the session calls, and only action start_monitoring tells the
     * server which operation to run.
     */
    @FormUrlEncoded
    @POST("pendataan.php")
    suspend fun startMonitoring(
        @Field("user_id") userId: String?,
        @Field("nama_responden") namaResponden: String?,
        @Field("kode_survei") kodeSurvei: String?,
        @Field("nama_survei") namaSurvei: String?,
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("action") action: String? = "start_monitoring"
    ): Response<ResponseBody>

    /**
     * Carries only user_id and the action.
     */
    @FormUrlEncoded
    @POST("pendataan.php")
    suspend fun stopMonitoring(
        @Field("user_id") userId: String?,
        @Field("action") action: String? = "stop_monitoring"
    ): Response<ResponseBody>

    /**
     * Identifies the record by session_id, nama_responden and the first coordinates, sent with
     * action delete.
     */
    @FormUrlEncoded
    @POST("pendataan.php")
    suspend fun deleteSession(
        @Field("session_id") sessionId: Long = 0,
        @Field("user_id") userId: String?,
        @Field("nama_responden") namaResponden: String?,
        @Field("first_lat") firstLat: Double,
        @Field("first_lng") firstLng: Double,
        @Field("action") action: String? = "delete"
    ): Response<ResponseBody>

    @GET
    suspend fun fetchSurveyCsv(@Url url: String): Response<ResponseBody>

    @Multipart
    @POST("upload_foto.php")
    suspend fun uploadPhoto(
        @Part foto: MultipartBody.Part?,
        @Part("nama_survei") namaSurvei: RequestBody?,
        @Part("old_url") oldUrl: RequestBody? = null
    ): Response<PhotoUploadResponse>

    /**
     * Unlike updateSession, this sends no session_id and no action field.
     */
    @FormUrlEncoded
    @POST("pendataan.php")
    suspend fun uploadSession(
        @Field("user_id") userId: String?,
        @Field("nama_responden") namaResponden: String?,
        @Field("kode_survei") kodeSurvei: String?,
        @Field("nama_survei") namaSurvei: String?,
        @Field("waktu_mulai") waktuMulai: String?,
        @Field("waktu_selesai") waktuSelesai: String?,
        @Field("durasi_detik") durasiDetik: Long,
        @Field("tracking") trackingJson: String?,
        @Field("jawaban") jawabanJson: String?,
        @Field("roster_rows") rosterRowsJson: String?,
        @Field("first_lat") firstLat: Double,
        @Field("first_lng") firstLng: Double,
        @Field("last_lat") lastLat: Double,
        @Field("last_lng") lastLng: Double,
        @Field("root_detected") rootDetected: String?,
        @Field("mock_gps_detected") mockGpsDetected: String?
    ): Response<ResponseBody>

    /**
     * The reply stays a raw ResponseBody, so the caller has to parse the session list.
     */
    @FormUrlEncoded
    @POST("pendataan.php")
    suspend fun fetchSessions(
        @Field("user_id") userId: String?,
        @Field("action") action: String? = "fetch_sessions"
    ): Response<ResponseBody>
}
