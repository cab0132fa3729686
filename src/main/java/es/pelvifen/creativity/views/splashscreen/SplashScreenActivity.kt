package es.pelvifen.creativity.views.splashscreen

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds

import es.pelvifen.creativity.R
import es.pelvifen.creativity.base.AppData
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.Analytics
import es.pelvifen.creativity.utils.constants.Bundles
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.datafiles.FileOperations
import es.pelvifen.creativity.utils.datafiles.LoadCrtyFiles
import es.pelvifen.creativity.utils.datafiles.LoadJsonData
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.txtToCrty.ChangeFileFormat
import es.pelvifen.creativity.utils.views.Rotate
import es.pelvifen.creativity.views.dashboard.view.DashboardActivity

import io.fabric.sdk.android.Fabric

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.Serializable

import org.json.JSONObject

/**
 * Pantalla de inicio: convierte los archivos antiguos y abre la pantalla principal o un archivo externo
 */
class SplashScreenActivity : Activity(), ChangeFileFormat.ChangeFileFormatCallback {

    internal var mActivityStarted: Boolean = false
    /**
     * This is set in checkTxtFiles. Reading it first, as fileChanged does, throws.
     */
    internal lateinit var mOlderFiles: List<String>

    // Contenido de la activity

    private class ChangeAsync(private val context: Context, private val listener: ChangeFileFormat.ChangeFileFormatCallback) : AsyncTask<String, Int, Boolean>() {

        override fun doInBackground(vararg params: String): Boolean? {

            // The cast turns the vararg copy into the list changeFiles expects. The result is
            // always null and onPostExecute is not overridden, so completion is reported only
            // through the listener.
            ChangeFileFormat.changeFiles(context, params.toList() as MutableList<String>, listener)
            return null
        }

    }

    /**
     * Lanzado cuando se crea la activity, inicializa Crashlytics y los anuncios y configura la barra de estado
     * @param savedInstanceState Estado guardado de la activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        // Ads are initialised only outside the pro build.
        if (!Limits.PRO_VERSION) {
            MobileAds.initialize(this, Endpoints.ADMOB_APP_ID)
        }
        setContentView(R.layout.splash_screen)

        // Modify theme with Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // draw the status bar background instead of a translucent one
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.white_background)
            // Make statusbar icons dark
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

    }

    /**
     * Opens the principal screen after a short delay if the app was launched normally (not to view a
     * file, e.g. from the launcher or a notification) or from history
     */
    private fun openPrincipal() {
        // Handler() binds to the calling thread's Looper. Posting through runOnUiThread lets this
        // be called from any thread.
        runOnUiThread {
            // open the principal view
            Handler().postDelayed({
                // && binds tighter than ||, so this reads (intent != null && not VIEW) ||
                // launched from history. A launch to view a file opens it in onNewIntent instead.
                if (intent != null && Intent.ACTION_VIEW != intent.action ||
                        intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
                    // Open the principal activity
                    lanzarPrincipal()
                }
            }, 450)
        }
    }

    // Carga del acceso principal de la app

    /**
     * Llamado para lanzar el acceso principal a la app
     */
    fun lanzarPrincipal() {
        // With no preferences, an empty key is passed.
        DashboardActivity.openDashboard(this, Techniques.getTecByKey(AppData.prefs?.lastTechOpen
                ?: ""), false)
        // The splash screen is finished so Back does not return to it.
        this.finish()
    }

    // Verificacion de permisos de almacenamiento

    /**
     * Verifies the storage permission
     */
    fun verifyStoragePermissions() {
        // Once per start: onResume runs again after the permission request.
        if (mActivityStarted) return
        mActivityStarted = true
        val permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission == PackageManager.PERMISSION_GRANTED) {
            checkTxtFiles()
        } else {
            // Asked for; onRequestPermissionsResult goes on with the conversion.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }

    /**
     * Llamada tras aceptar o rechazar los permisos que se piden
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Conversion runs here whether the permission was granted or denied.
        checkTxtFiles()
    }

    // Control del estado de la actividad

    override fun onResume() {
        super.onResume()

        // La app ha sido lanzada normalmente
        if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == 0) {
            if (intent != null && intent.action != null && intent.data != null) {
                // La app ha sido lanzada desde un archivo externo
                if (Intent.ACTION_VIEW == intent.action) {
                    // Only ACTION_VIEW with data is handled here. An intent that has an action and
                    // data but a different action takes neither branch.
                    onNewIntent(intent)
                }
            } else { // Flujo regular de apertura de la app
                verifyStoragePermissions()
            }
        } else { // Se ha retomado esta activity desde el historial
            verifyStoragePermissions()
        }

        // Check new notifications to open invitations
        if (intent.extras != null) {
            if (getIntent().extras.containsKey("invitation_to_collaborate")) {
                // Open invitations
                AppData.prefs?.openedFromNotif = getIntent().extras.get("invitation_to_collaborate").toString()
            }
        }
    }

    // Apertura de archivos externos

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // La app ha sido lanzada desde un archivo externo
        if (intent != null && intent.action != null && intent.data != null) {
            val action = intent.action
            val path = intent.data!!.path
            if (path.endsWith(Extensions.CRTY) && Intent.ACTION_VIEW == action) {
                val externalFile = FileOperations.getFileFromExternalPath(path)
                if (externalFile.isNotEmpty() && externalFile[0] != null) {
                    initTechFile(LoadJsonData.loadData((externalFile[0])!!, ""))
                } else {
                    if (path.startsWith("/ext/")) {
                        // "/ext/" paths are retried under primary storage. For example,
                        // "/ext/Download/a.crty" becomes "/storage/emulated/0/Download/a.crty".
                        // Every occurrence is replaced.
                        val fixedPath = path.replace("/ext/", "/storage/emulated/0/")
                        val externalFile = FileOperations.getFileFromExternalPath(fixedPath)
                        if (externalFile.isNotEmpty() && externalFile[0] != null) {
                            initTechFile(LoadJsonData.loadData((externalFile[0])!!, ""))
                        } else {
                            openExternalFileError()
                        }
                    } else {
                        openExternalFileError()
                    }
                }
            } else if (Intent.ACTION_VIEW == action) {
                if ("content" == intent.data!!.getScheme()) {
                    // obtaining data through the ContentProvider
                    try {
                        val stream = getContentResolver().openInputStream(intent.data) ?: return openExternalFileError()
                        val buffer = StringBuffer()

                        // use closes the stream also when reading fails
                        stream.use {
                            val reader = BufferedReader(InputStreamReader(stream))
                            // line starts as "", so the buffer gets a leading newline. JSON parsing
                            // ignores that whitespace.
                            var line: String? = ""
                            while (line != null) {
                                buffer.append(line + "\n")
                                line = reader.readLine()
                            }
                        }

                        // Comprueba que el contenido sea un JSON valido
                        JSONObject(buffer.toString())
                        initTechFile(LoadJsonData.loadData(buffer.toString(), ""))

                    } catch (e: Exception) {
                        openExternalFileError()
                    } catch (e: OutOfMemoryError) {
                        openExternalFileError()
                    }

                } else {
                    openExternalFileError()
                }
            } else {
                openExternalFileError() // El archivo no se ha podido abrir y se notifica al usuario
            }
        }
    }

    // Apertura de archivos cuando se lanza desde un archivo externo

    /**
     * Lanza la tecnica para mostrar el archivo
     */
    private fun initTechFile(data: FileData?) {
        if (data != null) {

            // The copy gets a free name so saving it does not overwrite a local file.
            val fileData = createNewFileData(data)

            if (fileData.technique != null) {
                Analytics.sendEvent(this, Analytics.EventType.OPEN_EXTERNAL_FILE, Techniques.getTecByKey(fileData.technique))

                // Open the technique with the file
                runOnUiThread {
                    Handler().postDelayed({
                        val selectedTec = Techniques.getTecByKey(fileData.technique)
                        val intent = Techniques.getTechniqueIntent(this@SplashScreenActivity, selectedTec)
                        // This cast fails at runtime unless FileData implements Serializable.
                        intent.putExtra(Bundles.FILE_DATA_OBJECT, fileData as Serializable)
                        intent.putExtra(Bundles.OPENNING_EXTERNAL_FILE, true)
                        startActivity(intent)
                        finish()
                    }, 300)
                }
            } else {
                openExternalFileError()
            }
        } else {
            openExternalFileError()
        }
    }

    /**
     * Crea un nuevo objeto FileData con un nombre de archivo distinto para guardarlo en el telefono
     * @param data datos del archivo que se va a abrir
     * @return Datos nuevos del archivo
     */
    fun createNewFileData(data: FileData): FileData {
        // replace removes every occurrence of the extension, not only the trailing one.
        var tmpFilename = data.filename.replace(Extensions.CRTY, "")

        val files = LoadCrtyFiles.getCrtyFilesList(this, false)

        // Si ya existe el archivo
        if (fileNameExists(files, tmpFilename + Extensions.CRTY)) {

            // Example: with "a.crty" and "a(1).crty" present, a(1) is taken and a(2) is free. i is
            // 3 after the loop and 2 after the step back, giving "a(2)".
            var i: Int = 1
            var fileName: String
            do {
                fileName = tmpFilename + "(" + i + ")" + Extensions.CRTY
                i++
            } while (fileNameExists(files, fileName))

            // i is incremented after each name is built, so it ends one past the free suffix.
            i = i - 1 // he leido un valor mas
            tmpFilename = tmpFilename + "(" + i + ")"
        }

        return FileData(data.app, data.technique, tmpFilename + Extensions.CRTY, data.topic,
                data.yourWords, data.ideas, data.lastmodified, data.onlinemodified, data.creationdate, data.databaseKey)
    }

    /**
     * Names are compared ignoring case, so "A.crty" counts as a clash with "a.crty".
     */
    fun fileNameExists(files: List<String>, filename: String): Boolean {
        // obtengo los nombres iguales sin distinguir mayusculas

        val list = files.filter { it.equals(filename, true) }

        return !list.isEmpty()
    }

    /**
     * Muestra el error para abrir el archivo
     */
    private fun openExternalFileError() {
        Log.d("splash", "Error opening file")
        // Open the principal activity
        Handler().postDelayed({
            Toast.makeText(this, R.string.splash_cant_open_file, Toast.LENGTH_LONG).show()
            lanzarPrincipal()
        }, 450)
    }

    // Cambios para los nuevos archivos

    /**
     * Comprueba si existen archivos txt antiguos para convertirlos a crty
     */
    fun checkTxtFiles() {
        Log.d("splash", "Checking txt files")
        // Comprobar archivos txt NO crty
        mOlderFiles = ChangeFileFormat.loadOlderFiles(this)

        if (mOlderFiles.size > 0) { // Si hay archivos antiguos
            createCrtyFile()
        } else {
            // Abro la pantalla principal
            openPrincipal()
        }
    }

    private fun showFilesChangesInfo() {

        Rotate.startRotate(this)

        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setMessage("SE ESTAN CAMBIANDO EL FORMATO DE LOS ARCHIVOS...")
        builder.setPositiveButton(getString(R.string.dialog_ok), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.cancel()
                Rotate.startRotate(this@SplashScreenActivity)
            }
        })
        builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                Rotate.startRotate(this@SplashScreenActivity)
            }
        })
        builder.show()
    }

    private fun createCrtyFile() {

        // Darle la vuelta a la lista
        val olderFiles = mOlderFiles.reversed()
        // paso todos los ficheros a crty
        ChangeAsync(this, this).execute(*olderFiles.toTypedArray())
    }

    override fun fileChanged(changed: Boolean, changes: Int) {

        // changes must be from 1 to mOlderFiles.size, or the index falls outside the list. The
        // task gets the files in reverse order, so the changes-th converted file sits at index
        // size - changes. With 5 files and changes = 2, that is index 3.
        Log.d("changed_file_format", "Creados:$changes /last_file: ${mOlderFiles[mOlderFiles.size - 1 - (changes - 1)]}")

        // now open the main activity
        openPrincipal()
    }

}
