package app.social.feed

// Moved aside from PostDetailFragment.kt so that the post detail builds: the video player (Media3's ExoPlayer
// under shrunk names, with a PlayerListener that the first commit lacks) and a result launcher that nothing
// launches (app.results.ResultCallbacks, not in the first commit). This file stays out of the build
// (build/left-out.txt).

        if (post.isVideo()) {
            val playerBuilder = A1.r_2(context)
            w1.j_2.h(!playerBuilder.q)
            playerBuilder.q = true
            val player = A1.H_2(playerBuilder)
            val clippingBuilder = I8.s_2()
            com.bumptech.glide.c_2()
            val streamKeys = Collections.emptyList<Nothing>()
            val subtitles = u7.q0_2.g
            val liveBuilder = t1.r_2()
            val requestMetadata = t1.u_2.a
            val videoUrl = post.getVideoUrl()
            val uri: Uri? = if (videoUrl == null) null else Uri.parse(videoUrl)
            val localConfiguration = if (uri != null) {
                t1.t_2(uri, "application/mp4", null, streamKeys, subtitles, -9223372036854775807L)
            } else {
                null
            }
            val mediaItem = t1.w_2(
                "",
                t1.q_2(clippingBuilder),
                localConfiguration,
                t1.s_2(liveBuilder),
                t1.y_2.B,
                requestMetadata
            )
            player.i0(binding.textureView)
            player.g0()
            player.H(mediaItem)
            player.n.a(PlayerListener(player, binding, this))
            player.c0()
            videoPlayer = player
        }


        registerForActivityResult(
            androidx.fragment.app.e0(5),
            ResultCallbacks(8)
        )
